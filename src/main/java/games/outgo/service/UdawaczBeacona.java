/*
 * Starts and stops a Bluetooth LE beacon advertisement through the AltBeacon library and reports
 * the outcome to a WynikUdawania callback. odpalBeacona calls init, then builds a beacon from a
 * fixed first identifier and the given major and minor strings, and starts advertising. A
 * background thread then checks after two seconds whether advertising has begun. wylaczBeacona
 * stops the transmitter and drops it.
 */
package games.outgo.service;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

public class UdawaczBeacona {

    private BeaconTransmitter beaconTransmitter;

    public void odpalBeacona(Context context, String major, String minor, final WynikUdawania wynik) {
        wynik.init();

        final Beacon beacon = new Beacon.Builder()
                .setId1("B9407F30-F5F8-466E-AFF9-25556B57FE6D")
                .setId2(major)
                .setId3(minor)
                .setManufacturer(0x004C)
                .setTxPower(-59) // Power in dBm transmission distans
                .setDataFields(Arrays.asList(new Long[]{0l})) // Remove this for beacon layouts without d: fields
                .build();

        // The layout matches bytes 0215 at offsets 2-3, reads identifiers at 4-19, 20-21 and
        // 22-23, and reads the power byte at 24.
        BeaconParser beaconParser = new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");

        try {
            beaconTransmitter = new BeaconTransmitter(context, beaconParser);
            // wylaczBeacona may clear the field before the check below runs
            final BeaconTransmitter transmitter = beaconTransmitter;
            beaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    // -1 stands in for an error code on success.
                    wynik.wynik(true, -1);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    wynik.wynik(false, errorCode);
                }
            });

            // Report failure if advertising hasn't started after 2 seconds
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    // Only reports when advertising never began; a started transmitter is left
                    // running.
                    if (!transmitter.isStarted()) {
                        // A failure while stopping is ignored so the false report below still goes
                        // out.
                        try {
                            transmitter.stopAdvertising();
                        } catch (Exception err) { }
                        wynik.wynik(false, 0);
                    }
                }
            }).start();
        } catch (Exception e) {
            // Any exception from creating the transmitter or starting advertising ends here as
            // false with code 0, and no timeout thread is started.
            wynik.wynik(false, 0);
        }
    }

    /**
     * wynik receives true and -1 on success; on failure it receives false with the platform error
     * code, or 0 for an exception or the timeout.
     */
    public interface WynikUdawania {
        void init();
        void wynik(boolean czyDziala, int czemu);
    }

    /**
     * Does nothing when no transmitter is held, so a second call returns at once.
     */
    public void wylaczBeacona() {
        if (beaconTransmitter != null) {
            beaconTransmitter.stopAdvertising();
            beaconTransmitter = null;
        }
    }
}
