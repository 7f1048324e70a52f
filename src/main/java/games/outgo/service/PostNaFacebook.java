/*
 * Holds four values set once in the constructor (tytul, tresc, the Uri linkDoFotki and link) and
 * exposes them only through getters, with no setters.
 */
package games.outgo.service;

import android.net.Uri;

public class PostNaFacebook {

    private String tytul;
    private String tresc;
    private Uri linkDoFotki;
    private String link;

    /**
     * Stores each argument as given, nulls included, with no checks.
     */
    public PostNaFacebook(String tytul, String tresc, Uri linkDoFotki, String link) {
        this.tytul = tytul;
        this.tresc = tresc;
        this.linkDoFotki = linkDoFotki;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getTytul() {
        return tytul;
    }

    public String getTresc() {
        return tresc;
    }

    public Uri getLinkDoFotki() {
        return linkDoFotki;
    }
}
