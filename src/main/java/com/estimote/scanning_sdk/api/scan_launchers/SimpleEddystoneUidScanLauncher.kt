/*
 * Eddystone UID scan launcher that adds no options of its own. When start runs, its settings
 * builder passes only the launcher's power mode into EddystoneScanSettings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EddystoneScanSettings

class SimpleEddystoneUidScanLauncher(useCase: ScanUseCase<in EddystoneScanSettings, out EddystoneUid>) : BaseScanLauncher<EddystoneScanSettings, EddystoneUid, SimpleEddystoneUidScanLauncher>(useCase), BluetoothScanner.EddystoneUidScanLauncher {

    /**
     * Stored as a field, so getBuildSettings returns the same function on each call.
     */
    private val buildSettings =
        { scanLauncher: SimpleEddystoneUidScanLauncher -> EddystoneScanSettings(scanLauncher.powerMode) }

    override fun getBuildSettings() = buildSettings
}
