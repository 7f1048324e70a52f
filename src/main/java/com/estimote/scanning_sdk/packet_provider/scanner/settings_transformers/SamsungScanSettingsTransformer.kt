/*
 * Converts any kind of scan settings into Android ScanSettings through the visitor interface,
 * basing the result on the power mode alone. Each visit overload passes its settings' powerMode to
 * one private mapping, so two settings types with the same power mode produce equivalent
 * ScanSettings. The mapping pairs each power mode with the Android scan mode of the same name and
 * also chooses a report delay.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers

import android.bluetooth.le.ScanSettings

import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import com.estimote.scanning_sdk.settings.UwbScanSettings

class SamsungScanSettingsTransformer : ScanSettingsVisitor<ScanSettings> {

    override fun visit(iBeaconScanSettings: IBeaconScanSettings) = getSettingsByPowerMode(iBeaconScanSettings.powerMode)

    override fun visit(eddystoneScanSettings: EddystoneScanSettings) = getSettingsByPowerMode(eddystoneScanSettings.powerMode)

    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings) = getSettingsByPowerMode(telemetryScanSettings.powerMode)

    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings) =
            getSettingsByPowerMode(estimoteLocationScanSettings.powerMode)

    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings) =
            getSettingsByPowerMode(estimoteMeshScanSettings.powerMode)

    override fun visit(mirrorScanSettings: MirrorScanSettings) = getSettingsByPowerMode(mirrorScanSettings.powerMode)

    override fun visit(uwbScanSettings: UwbScanSettings) = getSettingsByPowerMode(uwbScanSettings.powerMode)

    override fun visit(nearableScanSettings: NearableScanSettings) =
            getSettingsByPowerMode(nearableScanSettings.powerMode)

    override fun visit(connectivityScanSettings: ConnectivityScanSettings) =
                getSettingsByPowerMode(connectivityScanSettings.powerMode)

    /**
     * The when has no else branch, so it must cover every ScanPowerMode value, and a new mode will
     * not compile until it gets a branch here. Each call creates a new Builder, so no ScanSettings
     * instance is shared between calls.
     */
    private fun getSettingsByPowerMode(powerMode: EstimoteScanSettings.ScanPowerMode) =
            when (powerMode) {
                // A report delay of zero asks Android to deliver each result as soon as it is
                // found.
                EstimoteScanSettings.ScanPowerMode.LOW_LATENCY -> ScanSettings.Builder()
                        .setReportDelay(0)
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build()
                // A non-zero delay, here 1 ms, asks Android for batched results, so in this mode
                // and in LOW_POWER results arrive in batches.
                EstimoteScanSettings.ScanPowerMode.BALANCED -> ScanSettings.Builder()
                        .setReportDelay(1)
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .build()
                EstimoteScanSettings.ScanPowerMode.LOW_POWER -> ScanSettings.Builder()
                        .setReportDelay(1)
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                        .build()
            }
}
