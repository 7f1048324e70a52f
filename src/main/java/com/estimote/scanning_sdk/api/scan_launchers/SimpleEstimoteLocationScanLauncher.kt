/*
 * Turns a launcher set up for Estimote Location packets into EstimoteLocationScanSettings for the
 * shared ScanUseCase. The generic base class does the other work, and this class only supplies the
 * function that builds the settings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings

/**
 * Internal implementation of [BluetoothScanner.EstimoteLocationScanLauncher]
 */
internal class SimpleEstimoteLocationScanLauncher(useCase: ScanUseCase<in EstimoteLocationScanSettings, out EstimoteLocation>) :
    BaseScanLauncher<EstimoteLocationScanSettings, EstimoteLocation, SimpleEstimoteLocationScanLauncher>(
        useCase), BluetoothScanner.EstimoteLocationScanLauncher {

    /**
     * Only powerMode is copied into the settings; no other launcher state reaches them.
     */
    override fun getBuildSettings(): (SimpleEstimoteLocationScanLauncher) -> EstimoteLocationScanSettings =
            { EstimoteLocationScanSettings(it.powerMode) }
}
