/*
 * Enumerates the kinds of game point; each constant carries a fixed display label and an icon
 * class string, which are read through getNazwa and getIkona.
 */
package games.outgo.transfer;

/**
 * Rodzaj punktu gry.
 */
public enum TypPunktu {
    ZAGADKA("Zagadka", "fa-question-circle-o"),
    SYMULACJA_DZWONIACEGO("Dzwoniący telefon", "fa-volume-control-phone"),
    DIALOG("Dialog", "fa-comments-o"),
    DZWIEK_TLA("Dźwięk tła", "fa-volume-up");

    private final String nazwa;
    private final String ikona;

    TypPunktu(String nazwa, String ikona) {
        this.nazwa = nazwa;
        this.ikona = ikona;
    }

    public String getNazwa() {
        return nazwa;
    }

    public String getIkona() {
        return ikona;
    }
}
