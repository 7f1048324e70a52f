/*
 * Matches each reported beacon against the beacon triggers of route points held by
 * KontrolerSciezki and posts a PozycjaBeaconaEvent on the default EventBus for every matching
 * trigger. For background-sound points it asks KontrolerSciezki to start them when needed, and it
 * finally notifies every registered IBeaconListener. Matching runs under the instance lock because
 * the current beacon's identifiers and distance are kept in fields.
 */
package games.outgo;

import android.util.Log;

import games.outgo.service.KontrolerSciezki;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.TypPunktu;
import games.outgo.transfer.TypWyzwalacza;
import games.outgo.transfer.WyzwalaczTransfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.greenrobot.eventbus.EventBus;

public class PlacesManager {

    private String majorStr;
    private String minorStr;

    private IOutgoApplication myApplication;
    private float odlegloscPrzyblizona;

    public PlacesManager(IOutgoApplication app) {
        this.myApplication = app;
    }

    /**
     * Any exception inside the loop is logged and stops processing of the remaining beacons.
     * Listeners are still notified afterwards, outside the lock.
     */
    public void beaconsUpdate(Collection<Beacon> beacons) {
        synchronized (this) {
            try {
                for (Beacon beacon : beacons) {
                    majorStr = "" + beacon.getId2();
                    minorStr = "" + beacon.getId3();

                    // A fresh list is built for each beacon from the beacon-triggered points plus
                    // the background-sound points, so adding to it leaves KontrolerSciezki's own
                    // lists unchanged.
                    List<PunktTrasyTransfer> punktyWyzwalaneBeaconami = new ArrayList<PunktTrasyTransfer>(KontrolerSciezki.getINSTANCE().getPunktyWyzwalaneBeaconami());

                    punktyWyzwalaneBeaconami.addAll(KontrolerSciezki.getINSTANCE().getPunktyDzwiekuTlaWyzwalaneBeaconami());

                    odlegloscPrzyblizona = (float) beacon.getDistance();

                    // A distance of -1 is replaced by 100 metres, which exceeds the default
                    // radius. Such a beacon still posts events but counts as out of range.
                    if (odlegloscPrzyblizona == -1) {
                        odlegloscPrzyblizona = 100f;
                    }
                    System.out.println("Beacon -> " + majorStr + ":" + minorStr + " -> " + odlegloscPrzyblizona);
                    PunktTrasyTransfer pasujacyPunktTrasy = null;
                    for (PunktTrasyTransfer punktTrasyTransfer : punktyWyzwalaneBeaconami) {
                        for (WyzwalaczTransfer wyzwalaczTransfer : punktTrasyTransfer.getWyzwalacze()) {
                            // Major and minor are compared case-insensitively against the beacon's
                            // second and third identifiers.
                            if (wyzwalaczTransfer.getTypWyzwalacza() == TypWyzwalacza.IBEACON
                                    && wyzwalaczTransfer.getMajor().equalsIgnoreCase(majorStr)
                                    && wyzwalaczTransfer.getMinor().equalsIgnoreCase(minorStr)) {
                                Integer promien = wyzwalaczTransfer.getPromien();
                                // Domyślny promień wyzwalacza: 10 metrów
                                if (promien == null) {
                                    promien = 10;
                                }


                                pasujacyPunktTrasy = punktTrasyTransfer;
                                // The event is posted before the radius check, so subscribers
                                // receive the distance even when the beacon is farther away than
                                // the radius.
                                EventBus.getDefault().post(new PozycjaBeaconaEvent(punktTrasyTransfer, odlegloscPrzyblizona));
                                if (punktTrasyTransfer.getTypPunktu() == TypPunktu.DZWIEK_TLA
                                        || punktTrasyTransfer.getTypPunktu() == TypPunktu.SYMULACJA_DZWONIACEGO) {
                                    KontrolerSciezki.getINSTANCE().jesliPotrzebaOdpalPunktTla(odlegloscPrzyblizona, pasujacyPunktTrasy, TypWyzwalacza.IBEACON);
                                }
                                // Example: with radius 10, a distance of 12.5 logs and moves on to
                                // the next trigger, while a distance of 4 leaves this point's
                                // trigger loop. In both cases the next route point is still
                                // examined.
                                if (odlegloscPrzyblizona > promien) {
                                    System.out.println("Beacon " + majorStr + ":" + minorStr + " odpadł bo odległość " + odlegloscPrzyblizona + " > " + promien + " Wyzwalacz: " + wyzwalaczTransfer.getId() + " " + wyzwalaczTransfer.getSerial());
                                    continue;
                                }
                                break;
                            }

                        }
                    }

                }
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), "Błąd podczas aktualizacji statusów beaconów", ex);
            }
        }

        for (IBeaconListener observator : myApplication.getObservators()) {
            observator.beaconPlacesUpdate(myApplication.getPlacesManager());
        }
    }


}
