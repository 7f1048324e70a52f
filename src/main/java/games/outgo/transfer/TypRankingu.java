/*
 * Enumerates ranking kinds; each constant holds a fixed display label returned by getNazwa.
 */
package games.outgo.transfer;

public enum TypRankingu {
    GRUPA("Grupa"),
    INDYWIDUALNY("Indwidualny"),
    PODSTAWOWY("Podstawowy");

    private final String nazwa;

    TypRankingu(String nazwa){
        this.nazwa = nazwa;
    }

    public String getNazwa() {
        return nazwa;
    }
}
