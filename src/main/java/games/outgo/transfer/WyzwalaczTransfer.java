/*
 * Serializable transfer object for one trigger, tied to a point through punktId. It holds its own
 * id, a name, a comment, major and minor, serial, BigDecimal X/Y coordinates, a radius and its
 * TypWyzwalacza kind. Every field starts null, and each accessor reads or writes one field with no
 * validation, so consistency between the kind and the filled fields is left to callers.
 */
package games.outgo.transfer;

import java.io.Serializable;
import java.math.BigDecimal;

public class WyzwalaczTransfer implements Serializable {

    private Long id;
    private Long punktId;

    private String nazwa;

    /**
     * major and minor are kept as Strings, so no numeric format or range is enforced here.
     */
    private String major;
    private String minor;

    private String komentarz;

    private String serial;

    /**
     * BigDecimal keeps the coordinates free of binary floating-point rounding when they are copied
     * or serialized.
     */
    private BigDecimal pozycjaX;
    private BigDecimal pozycjaY;

    /**
     * Boxed Integer, so the radius may be null. No sign or range check is made.
     */
    private Integer promien;

    /**
     * Null until setTypWyzwalacza is called; no default kind is chosen.
     */
    private TypWyzwalacza typWyzwalacza;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getKomentarz() {
        return komentarz;
    }

    public void setKomentarz(String komentarz) {
        this.komentarz = komentarz;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public BigDecimal getPozycjaX() {
        return pozycjaX;
    }

    public void setPozycjaX(BigDecimal pozycjaX) {
        this.pozycjaX = pozycjaX;
    }

    public BigDecimal getPozycjaY() {
        return pozycjaY;
    }

    public void setPozycjaY(BigDecimal pozycjaY) {
        this.pozycjaY = pozycjaY;
    }

    public Long getPunktId() {
        return punktId;
    }

    public void setPunktId(Long punktId) {
        this.punktId = punktId;
    }

    public TypWyzwalacza getTypWyzwalacza() {
        return typWyzwalacza;
    }

    public void setTypWyzwalacza(TypWyzwalacza typWyzwalacza) {
        this.typWyzwalacza = typWyzwalacza;
    }

    public Integer getPromien() {
        return promien;
    }

    public void setPromien(Integer promien) {
        this.promien = promien;
    }
}
