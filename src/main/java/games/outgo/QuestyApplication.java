/*
 * Application object that sets up beacon power saving and the Estimote SDK. It creates the single
 * PlacesManager handed out through getPlacesManager, registers the lifecycle counter, and keeps
 * the listener list that PlacesManager notifies.
 */
package games.outgo;

import androidx.multidex.MultiDexApplication;

import com.estimote.coresdk.common.config.EstimoteSDK;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class QuestyApplication extends MultiDexApplication implements IOutgoApplication {
    /**
     * Static, so the flag is shared by the whole process; only ustawTrybTestowy writes it, and it
     * only ever sets true.
     */
    private static boolean trybTestowy;
    private BackgroundPowerSaver backgroundPowerSaver;

    @Override
    public PlacesManager getPlacesManager() {
        return placesManager;
    }

    /**
     * Assigned in onCreate, so getPlacesManager returns null before that.
     */
    PlacesManager placesManager;


    /**
     * Plain list that PlacesManager iterates after each beacon update. A listener registered twice
     * is notified twice, and remove drops one occurrence.
     */
    private List<IBeaconListener> observators = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        backgroundPowerSaver = new BackgroundPowerSaver(this);
        EstimoteSDK.initialize(getApplicationContext(), "YOUR_ESTIMOTE_APP_ID", "YOUR_ESTIMOTE_APP_TOKEN");
        EstimoteSDK.enableDebugLogging(false);
        placesManager = new PlacesManager(this);
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    @Override
    public List<IBeaconListener> getObservators() {
        return observators;
    }

    @Override
    public void registerBeaconListener(IBeaconListener observator) {
        observators.add(observator);
    }

    @Override
    public void unregisterBeaconListener(IBeaconListener observator) {
        observators.remove(observator);
    }

    @Override
    public void ustawTrybTestowy() {
        QuestyApplication.trybTestowy = true;
    }

    @Override
    public boolean isTrybTestowy() {
        return trybTestowy;
    }



}
