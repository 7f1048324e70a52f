/*
 * Launcher for Estimote Mesh packets. It passes itself as the base class's own type parameter, so
 * the settings builder can read its powerMode.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings

internal class SimpleEstimoteMeshScanLauncher(usecase: ScanUseCase<in EstimoteMeshScanSettings, out EstimoteMesh>) :
        BaseScanLauncher<EstimoteMeshScanSettings, EstimoteMesh, SimpleEstimoteMeshScanLauncher>(usecase),
        BluetoothScanner.EstimoteMeshScanLauncher {

    /**
     * Each call of the returned function makes new settings that hold only the launcher's
     * powerMode.
     */
    override fun getBuildSettings(): (SimpleEstimoteMeshScanLauncher) -> EstimoteMeshScanSettings = { EstimoteMeshScanSettings(it.powerMode) }
}
