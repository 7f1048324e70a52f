/*
 * Callback invoked after each batch of beacon readings has been processed.
 */
package games.outgo;

public interface IBeaconListener {

    void beaconPlacesUpdate(PlacesManager placesManager);

}
