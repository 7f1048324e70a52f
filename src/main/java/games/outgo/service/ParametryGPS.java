package games.outgo.service;

/**
 * Zdarzenie EventBus dla GPSService: jak często ma przychodzić pozycja.
 */
public class ParametryGPS {

    /**
     * Odstęp między aktualizacjami pozycji w ms.
     */
    private final long interwal;

    /**
     * Najkrótszy odstęp w ms między dwiema wysyłanymi pozycjami.
     */
    private final long najszybszyInterwal;

    /**
     * true: dokładna pozycja (GPS i sieć), false: oszczędnie (sama sieć, gdy jest).
     */
    private final boolean wysokaDokladnosc;

    /**
     * Values are stored as given; nothing checks that they are positive or that najszybszyInterwal
     * is at most interwal.
     */
    public ParametryGPS(long interwal, long najszybszyInterwal, boolean wysokaDokladnosc) {
        this.interwal = interwal;
        this.najszybszyInterwal = najszybszyInterwal;
        this.wysokaDokladnosc = wysokaDokladnosc;
    }

    public long getInterwal() {
        return interwal;
    }

    public long getNajszybszyInterwal() {
        return najszybszyInterwal;
    }

    public boolean isWysokaDokladnosc() {
        return wysokaDokladnosc;
    }
}
