package games.outgo.transfer;

/**
 * Klasy gęstości ekranu, od najwęższego do najszerszego. Kolejność deklaracji musi rosnąć wraz z
 * szerokością: DataMgr.getScreenType wybiera ostatnią klasę, której szerokość nie przekracza
 * szerokości ekranu. Nazwa stałej (toString) jest wysyłana jako screenType i jest kluczem map
 * rozmiarów plików w JSON-ach serwera.
 */
public enum ScreenType {
    /**
     * Widths must rise in declaration order, or the lookup picks the wrong class. Renaming a
     * constant changes the screenType sent and the JSON keys matched.
     */
    LDPI(240),
    MDPI(320),
    HDPI(480),
    XHDPI(720),
    XXHDPI(1080),
    XXXHDPI(1440);

    /**
     * Najmniejsza szerokość ekranu w pikselach, dla której pasuje ta klasa.
     */
    private final int width;

    ScreenType(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
