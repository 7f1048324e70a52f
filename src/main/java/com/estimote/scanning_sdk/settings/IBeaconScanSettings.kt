package com.estimote.scanning_sdk.settings

import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode

import java.util.UUID

/**
 * A null uuid, major or minor matches any value.
 */
data class IBeaconScanSettings(
        override val powerMode: ScanPowerMode,
        val uuid: UUID?,
        val major: Short?,
        val minor: Short?) : EstimoteScanSettings()
