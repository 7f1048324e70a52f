/*
 * Builds NearableScanSettings for the Nearable scan launcher; all other behaviour comes from the
 * generic base class.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.NearableScanSettings

internal class SimpleEstimoteNearableScanLauncher(useCase: ScanUseCase<in NearableScanSettings, out EstimoteNearable>) :
        BaseScanLauncher<NearableScanSettings, EstimoteNearable, SimpleEstimoteNearableScanLauncher>(useCase), BluetoothScanner.EstimoteNearablesScanLauncher {

    /**
     * `it` is the launcher itself, so each call reads the powerMode it has at that moment, not
     * when the function was created.
     */
    override fun getBuildSettings(): (SimpleEstimoteNearableScanLauncher) -> NearableScanSettings =
            { NearableScanSettings(it.powerMode) }
}
