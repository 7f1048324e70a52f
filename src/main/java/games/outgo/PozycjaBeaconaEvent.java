/*
 * Immutable EventBus message pairing a matched route point with the beacon's approximate distance,
 * where an unknown distance has already been replaced by 100.
 */
package games.outgo;

import games.outgo.transfer.PunktTrasyTransfer;

public class PozycjaBeaconaEvent {

    private final PunktTrasyTransfer placeForThisBeacon;
    private final float odlegloscPrzyblizona;

    public PozycjaBeaconaEvent(PunktTrasyTransfer placeForThisBeacon, float odlegloscPrzyblizona) {
        this.placeForThisBeacon = placeForThisBeacon;
        this.odlegloscPrzyblizona = odlegloscPrzyblizona;
    }

    public float getOdlegloscPrzyblizona() {
        return odlegloscPrzyblizona;
    }

    public PunktTrasyTransfer getPlaceForThisBeacon() {
        return placeForThisBeacon;
    }
}
