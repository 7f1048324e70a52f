/*
 * Checks that SamsungScanSettingsTransformer turns each of nine settings types into Android
 * ScanSettings whose scan mode and report delay depend only on the power mode. Every ScanPowerMode
 * value is run through every type, and the results are compared against a fixed table of Android
 * scan modes.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers;

import static org.junit.Assert.assertEquals;

import android.bluetooth.le.ScanSettings;

import com.estimote.scanning_sdk.settings.ConnectivityScanSettings;
import com.estimote.scanning_sdk.settings.EddystoneScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode;
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings;
import com.estimote.scanning_sdk.settings.IBeaconScanSettings;
import com.estimote.scanning_sdk.settings.MirrorScanSettings;
import com.estimote.scanning_sdk.settings.NearableScanSettings;
import com.estimote.scanning_sdk.settings.UwbScanSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Every settings type becomes Android ScanSettings by its power mode alone. */
@RunWith(RobolectricTestRunner.class)
public class SamsungScanSettingsTransformerTest {

    @Test
    public void mapsEverySettingsTypeToAndroidScanSettingsByPowerMode() {
        SamsungScanSettingsTransformer transformer = new SamsungScanSettingsTransformer();
        // Expected Android scan mode for each power mode. A power mode missing from this map would
        // make the unboxing below throw a NullPointerException.
        Map<ScanPowerMode, Integer> scanModes = Map.of(ScanPowerMode.LOW_POWER, ScanSettings.SCAN_MODE_LOW_POWER,
                ScanPowerMode.BALANCED, ScanSettings.SCAN_MODE_BALANCED,
                ScanPowerMode.LOW_LATENCY, ScanSettings.SCAN_MODE_LOW_LATENCY);
        for (ScanPowerMode mode : ScanPowerMode.values()) {
            // The iBeacon settings get null for uuid, major and minor, so the transformer must not
            // need them to build the result.
            for (ScanSettings android : List.of(transformer.visit(new IBeaconScanSettings(mode, null, null, null)),
                    transformer.visit(new EddystoneScanSettings(mode)),
                    transformer.visit(new EstimoteTelemetryScanSettings(mode)),
                    transformer.visit(new EstimoteLocationScanSettings(mode)),
                    transformer.visit(new EstimoteMeshScanSettings(mode)),
                    transformer.visit(new MirrorScanSettings(mode)),
                    transformer.visit(new UwbScanSettings(mode)),
                    transformer.visit(new NearableScanSettings(mode)),
                    transformer.visit(new ConnectivityScanSettings(mode)))) {
                // The mode name is the failure message, which shows which mode broke. For example,
                // BALANCED must give SCAN_MODE_BALANCED.
                assertEquals(mode.name(), (int) scanModes.get(mode), android.getScanMode());
                // The report delay must be 0 ms for LOW_LATENCY and 1 ms for LOW_POWER and
                // BALANCED.
                assertEquals(mode.name(), mode == ScanPowerMode.LOW_LATENCY ? 0 : 1, android.getReportDelayMillis());
            }
        }
    }
}
