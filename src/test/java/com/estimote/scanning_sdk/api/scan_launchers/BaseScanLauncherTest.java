/*
 * Checks that each scan launcher builds its settings object from the with* calls made so far and,
 * on start(), passes it with its two callbacks to the ScanUseCase it was given. useCase() returns
 * a lambda that records the settings into a shared list, calls the packet callback and then the
 * error callback, and returns one shared handle. Results are compared by equals against expected
 * settings objects and against the order in which find() received packets and errors.
 */
package com.estimote.scanning_sdk.api.scan_launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.estimote.internal_plugins_api.scanning.Beacon;
import com.estimote.internal_plugins_api.scanning.EddystoneUid;
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.internal_plugins_api.scanning.EstimoteMesh;
import com.estimote.internal_plugins_api.scanning.EstimoteNearable;
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase;
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings;
import com.estimote.scanning_sdk.settings.EddystoneScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings;
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode;
import com.estimote.scanning_sdk.settings.IBeaconScanSettings;
import com.estimote.scanning_sdk.settings.NearableScanSettings;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import kotlin.Unit;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Each scan launcher hands the settings its with* calls made, built at start, to the caller's ScanUseCase. */
public class BaseScanLauncherTest {
    /**
     * Settings objects in the order the fake use cases received them; cleared midway so the second
     * half checks only the other launchers.
     */
    private final List<Object> settings = new ArrayList<>();
    /**
     * Everything passed to find(), packets and errors mixed, in call order.
     */
    private final List<Object> found = new ArrayList<>();
    private final Disposable handle = Disposables.empty();
    /**
     * One instance, so the error recorded in found can be checked by equality with this object.
     */
    private final RuntimeException failure = new RuntimeException("bluetooth off");

    @Test
    public void eachLauncherStartsTheScanUseCaseWithItsSettingsAndCallbacks() {
        UUID uuid = UUID.randomUUID();
        Beacon beacon = new Beacon();
        SimpleBeaconScanLauncher beacons = new SimpleBeaconScanLauncher(useCase(beacon));
        // Both callbacks go to find(), so packet and error land in the same list.
        beacons.withUuid(uuid).withMajor((short) 1).withMinor((short) -2).withLowLatencyPowerMode()
                .withOnPacketFoundAction(this::find).withOnScanErrorAction(this::find);
        // start() must return the handle the use case produced, unchanged.
        assertSame(handle, beacons.start());
        // The second start keeps uuid, major and minor and changes only the power mode, so
        // settings are rebuilt from the launcher's current state on each start.
        beacons.withLowPowerMode().start();
        assertEquals(List.of(new IBeaconScanSettings(ScanPowerMode.LOW_LATENCY, uuid, (short) 1, (short) -2),
                new IBeaconScanSettings(ScanPowerMode.LOW_POWER, uuid, (short) 1, (short) -2)), settings);
        // Each of the two starts adds beacon then failure, because the fake calls the packet
        // callback before the error callback.
        assertEquals(List.of(beacon, failure, beacon, failure), found);

        settings.clear();
        // No power mode is chosen here, and the expected list below shows BALANCED for it.
        new SimpleEddystoneUidScanLauncher(useCase(new EddystoneUid())).start();
        new SimpleEstimoteConnectivityScanLauncher(useCase(new EstimoteConnectivity())).withLowPowerMode().start();
        new SimpleEstimoteLocationScanLauncher(useCase(new EstimoteLocation())).withLowLatencyPowerMode().start();
        // The last power mode call wins: low power, then balanced, gives BALANCED.
        new SimpleEstimoteMeshScanLauncher(useCase(new EstimoteMesh())).withLowPowerMode().withBalancedPowerMode().start();
        new SimpleEstimoteNearableScanLauncher(useCase(new EstimoteNearable())).withLowPowerMode().start();
        assertEquals(List.of(new EddystoneScanSettings(ScanPowerMode.BALANCED),
                new ConnectivityScanSettings(ScanPowerMode.LOW_POWER),
                new EstimoteLocationScanSettings(ScanPowerMode.LOW_LATENCY),
                new EstimoteMeshScanSettings(ScanPowerMode.BALANCED),
                new NearableScanSettings(ScanPowerMode.LOW_POWER)), settings);
    }

    /**
     * The callbacks are Kotlin functions, so this must return Unit.INSTANCE.
     */
    private Unit find(Object packetOrError) {
        found.add(packetOrError);
        return Unit.INSTANCE;
    }

    /** Records the settings, finds the packet, fails once, and hands back the scan's handle. */
    private <S, P> ScanUseCase<S, P> useCase(P packet) {
        // The lambda ignores the scan settings' content and works for any settings and packet
        // types.
        return (s, onPacketFound, onErrorOccurred) -> {
            settings.add(s);
            onPacketFound.invoke(packet);
            onErrorOccurred.invoke(failure);
            return handle;
        };
    }
}
