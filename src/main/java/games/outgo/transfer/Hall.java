/*
 * Mutable row of the individual ranking, filled by HallOfFame either from finished players or from
 * saved states. The score is kept as text, and HallOfFame orders fallback rows by its leading
 * number. dataModyfikacji receives the time the points were scored.
 */
package games.outgo.transfer;

import java.util.Calendar;

public class Hall {
    private String imieINazwisko;


    public String getImieINazwisko() {
        return imieINazwisko;
    }

    public void setImieINazwisko(String imieINazwisko) {
        this.imieINazwisko = imieINazwisko;
    }

    public String getWynikZakonczonejSciezki() {
        return wynikZakonczonejSciezki;
    }

    public void setWynikZakonczonejSciezki(String wynikZakonczonejSciezki) {
        this.wynikZakonczonejSciezki = wynikZakonczonejSciezki;
    }

    public Calendar getDataModyfikacji() {
        return dataModyfikacji;
    }

    public void setDataModyfikacji(Calendar dataModyfikacji) {
        this.dataModyfikacji = dataModyfikacji;
    }

    private String wynikZakonczonejSciezki;
    private Calendar dataModyfikacji;
    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
