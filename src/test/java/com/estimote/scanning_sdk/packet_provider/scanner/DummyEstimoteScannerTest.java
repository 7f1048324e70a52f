/*
 * Checks that DummyEstimoteScanner's scan, given nearable settings, completes at once without
 * emitting a packet or an error.
 */
package com.estimote.scanning_sdk.packet_provider.scanner;

import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode;
import com.estimote.scanning_sdk.settings.NearableScanSettings;

import org.junit.Test;

public class DummyEstimoteScannerTest {

    @Test
    public void scanCompletesWithNothing() {
        // TestObserver checks state at the moment of each assertion, so completion must already
        // have happened during subscription.
        new DummyEstimoteScanner().scan(new NearableScanSettings(ScanPowerMode.LOW_LATENCY)).test()
                .assertNoValues().assertNoErrors().assertComplete();
    }
}
