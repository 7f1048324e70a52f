/*
 * Beacon scan launcher that adds optional UUID, major and minor values to the base power mode.
 * Each of the three with-methods sets one field and returns this launcher for chaining. At start,
 * buildSettings copies all four values into IBeaconScanSettings, and any value never set stays
 * null.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.IBeaconScanSettings

import java.util.UUID

/*
Specific settings are passed from build.settings method
Functions names are prefixed with "with" to allow fluently set specific settings
 */
class SimpleBeaconScanLauncher(useCase: ScanUseCase<in IBeaconScanSettings, out Beacon>) :
    BaseScanLauncher<IBeaconScanSettings, Beacon, SimpleBeaconScanLauncher>(useCase),
    BluetoothScanner.BeaconScanLauncher {
    /**
     * Null means the value was not set, and it is passed to IBeaconScanSettings as null.
     */
    internal var uuid: UUID? = null
    internal var major: Short? = null
    internal var minor: Short? = null

    override fun withUuid(uuid: UUID) = this.also { this.uuid = uuid }
    override fun withMajor(major: Short) = this.also { this.major = major }
    override fun withMinor(minor: Short) = this.also { this.minor = minor }

    private val buildSettings =
        { scanLauncher: SimpleBeaconScanLauncher ->
            IBeaconScanSettings(
                powerMode = scanLauncher.powerMode,
                uuid = scanLauncher.uuid,
                major = scanLauncher.major,
                minor = scanLauncher.minor
            )
        }

    override fun getBuildSettings() = buildSettings
}
