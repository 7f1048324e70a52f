/*
 * Ranges every beacon while the service runs and hands each ranged batch, unfiltered, to the
 * application's PlacesManager. onCreate registers on EventBus, makes sure the iBeacon layout is
 * among the shared manager's parsers, adds this service as range notifier and starts ranging.
 * onDestroy undoes the EventBus, ranging and notifier steps in turn, while the parser stays on the
 * shared manager for later instances.
 */
package games.outgo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import games.outgo.IOutgoApplication;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Skanuje iBeacony w zasięgu i przekazuje każdą paczkę do PlacesManager aplikacji.
 * Zatrzymuje go StopServiceEvent.
 */
public class MonitorBeaconowService extends Service implements RangeNotifier {

    /**
     * Układ ramki iBeacon, ten sam, którym nadaje UdawaczBeacona.
     */
    private static final String UKLAD_IBEACON = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Wszystkie beacony - punkty trasy dopasowuje PlacesManager po major i minor.
     */
    private final Region region = new Region("MonitorBeaconow", null, null, null);

    private BeaconManager beaconManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        beaconManager = BeaconManager.getInstanceForApplication(this);
        // BeaconManager jest wspólny dla aplikacji - układ dodajemy tylko raz
        boolean jestUklad = false;
        // Parsers are matched by exact layout text, so this check finds the parser added by an
        // earlier instance of this service.
        for (BeaconParser parser : beaconManager.getBeaconParsers()) {
            if (UKLAD_IBEACON.equals(parser.getLayout())) {
                jestUklad = true;
            }
        }
        if (!jestUklad) {
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(UKLAD_IBEACON));
        }
        // The manager outlives the service, so the notifier added here must be removed in
        // onDestroy, or batches would keep reaching a destroyed service.
        beaconManager.addRangeNotifier(this);
        beaconManager.startRangingBeacons(region);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        beaconManager.stopRangingBeacons(region);
        beaconManager.removeRangeNotifier(this);
        super.onDestroy();
    }

    /**
     * Requires the application object to implement IOutgoApplication; the parameter region shadows
     * the field.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        ((IOutgoApplication) getApplication()).getPlacesManager().beaconsUpdate(beacons);
    }

    @Subscribe
    public void zatrzymaj(StopServiceEvent event) {
        stopSelf();
    }
}
