/*
 * Enumerates puzzle kinds. Each constant carries a Polish label, an English label and an
 * IloscOdpowiedzi value of JEDNA, WIELE or ZERO. getName picks one of the two labels from a
 * language code. getIloscOdpowiedzi lets callers tell the kinds apart by that value.
 */
package games.outgo.transfer;

public enum TypZagadki {
    /**
     * Every *_MULTIANSWER constant is paired with WIELE. MECHANICZNY_WYZWALACZ and
     * UZYCIE_PRZEDMIOTU are paired with ZERO, and the remaining five with JEDNA.
     */
    BEZ_AKCJI("Bez Akcji", "Without action", IloscOdpowiedzi.JEDNA),
    BEZ_AKCJI_MULTIANSWER("Bez Akcji - odpowiedź do wybrania z listy", "Without action - answer to choose from list", IloscOdpowiedzi.WIELE),
    QR("Kod QR", "QR Code", IloscOdpowiedzi.JEDNA),
    PUZZLE("Puzzle - odpowiedź do wpisania", "Puzzle - answer to type", IloscOdpowiedzi.JEDNA),
    PUZZLE_MULTIANSWER("Puzzle - odpowiedź do wybrania z listy", "Puzzle - answer to choose from list", IloscOdpowiedzi.WIELE),
    MODEL_3D("Model 3D - odpowiedź do wpisania", "3D model - answer to type", IloscOdpowiedzi.JEDNA),
    MODEL_3D_MULTIANSWER("Model 3D - odpowiedź do wybrania z listy", "3D model - answer to choose from list", IloscOdpowiedzi.WIELE),
    MECHANICZNY_WYZWALACZ("Mechaniczny wyzwalacz", "Mechanical trigger",IloscOdpowiedzi.ZERO),
    AR("Rzeczywistość rozszerzona - odpowiedź do wpisania", "Augmented reality - answer to type", IloscOdpowiedzi.JEDNA),
    AR_MULTIANSWER("Rzeczywistość rozszerzona - odpowiedź do wybrania z listy", "Augmented reality - answer to choose from list", IloscOdpowiedzi.WIELE),
    UZYCIE_PRZEDMIOTU("Użycie przedmiotu", "Using an item", IloscOdpowiedzi.ZERO);

    private final String namePl;
    private final String nameEn;
    private IloscOdpowiedzi iloscOdpowiedzi;

    public String getNameEn() {
        return nameEn;
    }

    public String getNamePl() {
        return namePl;
    }

    TypZagadki(String namePl, String nameEn, IloscOdpowiedzi iloscOdpowiedzi) {
        this.namePl = namePl;
        this.nameEn = nameEn;
        this.iloscOdpowiedzi = iloscOdpowiedzi;
    }

    /**
     * The match on "pl" ignores case, so "PL" or "Pl" also return namePl. Any other code, such as
     * "de", falls back to nameEn. A null lang throws NullPointerException, because
     * equalsIgnoreCase is called on it.
     */
    public String getName(String lang) {
        if (lang.equalsIgnoreCase("pl")) {
            return namePl;
        }
        return nameEn;
    }

    public IloscOdpowiedzi getIloscOdpowiedzi() {
        return iloscOdpowiedzi;
    }
}
