/*
 * Serializable settings for one beacon, identified by deviceId. It holds flags for telemetry and
 * motion detection, an optional light range, and an active flag plus an integer state for each of
 * gpio0, gpio1, gpioWynik0 and gpioWynik1. It has no logic: every getter and setter reads or
 * writes exactly one field, with no checks or coupling between fields.
 */
package games.outgo.transfer;

import java.io.Serializable;

public class UstawieniaBeacona implements Serializable {
    /**
     * No constructor sets deviceId, so it stays null until setDeviceId is called.
     */
    private String deviceId;
    /**
     * The primitive boolean flags default to false when not set.
     */
    private boolean telemetria;
    private boolean gpio0Aktywne;
    private boolean gpio1Aktywne;
    private boolean gpioWynik0Aktywne;
    private boolean gpioWynik1Aktywne;
    /**
     * Boxed Integer, so either light bound can be null, unlike the primitive fields. Nothing here
     * checks that swiatloOd is at most swiatloDo.
     */
    private Integer swiatloOd;
    private Integer swiatloDo;
    private boolean wykrywanieRuchu;
    /**
     * The four state ints start at 0. They are independent of the matching Aktywne flags, so a
     * state may be nonzero while its flag is false, or the reverse.
     */
    private int gpio0Stan = 0;
    private int gpio1Stan = 0;
    private int gpioWynik0Stan = 0;
    private int gpioWynik1Stan = 0;

    public boolean isTelemetria() {
        return telemetria;
    }

    public void setTelemetria(boolean telemetria) {
        this.telemetria = telemetria;
    }

    public boolean isGpioWynik0Aktywne() {
        return gpioWynik0Aktywne;
    }

    public void setGpioWynik0Aktywne(boolean gpioWynik0Aktywne) {
        this.gpioWynik0Aktywne = gpioWynik0Aktywne;
    }

    public boolean isGpioWynik1Aktywne() {
        return gpioWynik1Aktywne;
    }

    public void setGpioWynik1Aktywne(boolean gpioWynik1Aktywne) {
        this.gpioWynik1Aktywne = gpioWynik1Aktywne;
    }

    public int getGpioWynik0Stan() {
        return gpioWynik0Stan;
    }

    public void setGpioWynik0Stan(int gpioWynik0Stan) {
        this.gpioWynik0Stan = gpioWynik0Stan;
    }

    public int getGpioWynik1Stan() {
        return gpioWynik1Stan;
    }

    public void setGpioWynik1Stan(int gpioWynik1Stan) {
        this.gpioWynik1Stan = gpioWynik1Stan;
    }

    public Integer getSwiatloOd() {
        return swiatloOd;
    }

    public void setSwiatloOd(Integer swiatloOd) {
        this.swiatloOd = swiatloOd;
    }

    public Integer getSwiatloDo() {
        return swiatloDo;
    }

    public void setSwiatloDo(Integer swiatloDo) {
        this.swiatloDo = swiatloDo;
    }

    public boolean isWykrywanieRuchu() {
        return wykrywanieRuchu;
    }

    public void setWykrywanieRuchu(boolean wykrywanieRuchu) {
        this.wykrywanieRuchu = wykrywanieRuchu;
    }

    public boolean isGpio0Aktywne() {
        return gpio0Aktywne;
    }

    public void setGpio0Aktywne(boolean gpio0Aktywne) {
        this.gpio0Aktywne = gpio0Aktywne;
    }

    public boolean isGpio1Aktywne() {
        return gpio1Aktywne;
    }

    public void setGpio1Aktywne(boolean gpio1Aktywne) {
        this.gpio1Aktywne = gpio1Aktywne;
    }

    public int getGpio0Stan() {
        return gpio0Stan;
    }

    public void setGpio0Stan(int gpio0Stan) {
        this.gpio0Stan = gpio0Stan;
    }

    public int getGpio1Stan() {
        return gpio1Stan;
    }

    public void setGpio1Stan(int gpio1Stan) {
        this.gpio1Stan = gpio1Stan;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
