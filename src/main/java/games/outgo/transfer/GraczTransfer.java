/*
 * Serializable record of one player's result: name, email, Facebook id and photo, uniqueId, a
 * finished-game flag, the time the points were scored, play time and points. Points and play time
 * are stored as text. HallOfFameGrup parses the part of the points text before the first space as
 * a BigDecimal, so that text must begin with a number, such as "25 pkt" or "25".
 */
package games.outgo.transfer;

import java.io.Serializable;
import java.util.Calendar;

public class GraczTransfer implements Serializable {
    private String zdjecieZFacebooka;

    /**
     * HallOfFame copies this into Hall.dataModyfikacji.
     */
    private Calendar dataZdobyciaPunktow;

    public boolean isZakonczonaGra() {
        return zakonczonaGra;
    }

    public void setZakonczonaGra(boolean zakonczonaGra) {
        this.zakonczonaGra = zakonczonaGra;
    }

    /**
     * Primitive, so false by default; HallOfFame skips players whose flag is false.
     */
    private boolean zakonczonaGra;
    private String facebookId;

    /**
     * HallOfFame copies this text into the ranking row, and HallOfFameGrup sums its leading
     * numbers.
     */
    private String liczbaZdobytychPunktow;

    private String czasGry;

    private String email;

    public String getImieINazwisko() {
        return imieINazwisko;
    }

    public void setImieINazwisko(String imieINazwisko) {
        this.imieINazwisko = imieINazwisko;
    }

    private String imieINazwisko;

    public void setCzasGry(String czasGry) {
        this.czasGry = czasGry;
    }

    public String getCzasGry() {
        return this.czasGry;
    }

    public void setLiczbaZdobytychPunktow(String liczbaZdobytychPunktow) {
        this.liczbaZdobytychPunktow = liczbaZdobytychPunktow;
    }

    public String getLiczbaZdobytychPunktow() {
        return this.liczbaZdobytychPunktow;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return this.email;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookId() {
        return this.facebookId;
    }

    public void setZdjecieZFacebooka(String urlZdjeciaZFacebooka) {
        this.zdjecieZFacebooka = urlZdjeciaZFacebooka;
    }

    public String getZdjecieZFacebooka() {
        return this.zdjecieZFacebooka;
    }

    public Calendar getDataZdobyciaPunktow() {
        return dataZdobyciaPunktow;
    }

    public void setDataZdobyciaPunktow(Calendar dataZdobyciaPunktow) {
        this.dataZdobyciaPunktow = dataZdobyciaPunktow;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * When the name is null or empty, HallOfFame builds the display name as "Gracz" followed by
     * this value.
     */
    private String uniqueId;

}
