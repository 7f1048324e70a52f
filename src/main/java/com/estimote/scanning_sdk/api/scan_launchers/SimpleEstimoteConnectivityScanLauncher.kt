/*
 * Connectivity scan launcher with no extra options. When start runs, its builder wraps only the
 * launcher's power mode in ConnectivityScanSettings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings

class SimpleEstimoteConnectivityScanLauncher(useCase: ScanUseCase<in ConnectivityScanSettings, out EstimoteConnectivity>) : BaseScanLauncher<ConnectivityScanSettings, EstimoteConnectivity, SimpleEstimoteConnectivityScanLauncher>(useCase), BluetoothScanner.EstimoteConnectivityScanLauncher {

    /**
     * Receives the launcher from the base start method, so powerMode holds the last power-mode
     * call, or BALANCED if none was made.
     */
    private val buildSettings =
        { scanLauncher: SimpleEstimoteConnectivityScanLauncher -> ConnectivityScanSettings(scanLauncher.powerMode) }

    override fun getBuildSettings() = buildSettings
}
