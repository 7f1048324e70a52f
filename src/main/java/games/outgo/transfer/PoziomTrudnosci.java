/*
 * Lists five difficulty levels, each with a Polish name, an English name and an Android string
 * resource id.
 */
package games.outgo.transfer;

import games.outgo.R;

public enum PoziomTrudnosci
{
    B_ŁATWY		("Bardzo łatwy","Very Easy", R.string.B_ŁATWY),
    ŁATWY		("Łatwy","Easy", R.string.ŁATWY),
    NORMALNY	("Normalny","Normal", R.string.NORMALNY),
    TRUDNY      ("Trudny","Difficult", R.string.TRUDNY),
    EKSPERCKI   ("Ekspercki","Expert", R.string.EKSPERCKI);

    private final String nazwa;
    private final String nazwaEn;
    /**
     * Not final, unlike the two names, but only the constructor assigns it.
     */
    private int stringId;

    public String getNazwaEn() {
        return nazwaEn;
    }

    public String getNazwa()
    {
        return nazwa;
    }

    PoziomTrudnosci(String nazwa, String nazwaEn, int stringId)
    {
        this.nazwa = nazwa;
        this.nazwaEn = nazwaEn;
        this.stringId = stringId;
    }

    public int getStringId()
    {
        return stringId;
    }
}
