/*
 * UWB scan settings; as a data class, equal by power mode alone.
 */
package com.estimote.scanning_sdk.settings

import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode

data class UwbScanSettings(override val powerMode: ScanPowerMode) : EstimoteScanSettings()
