/*
 * Application-wide access to the shared PlacesManager, the list of beacon listeners it notifies,
 * and a test-mode flag with its setter and query.
 */
package games.outgo;

import java.util.List;

public interface IOutgoApplication {

    PlacesManager getPlacesManager();

    List<IBeaconListener> getObservators();

    void registerBeaconListener(IBeaconListener beaconListener);

    void unregisterBeaconListener(IBeaconListener beaconListener);

    void ustawTrybTestowy();

    boolean isTrybTestowy();
}
