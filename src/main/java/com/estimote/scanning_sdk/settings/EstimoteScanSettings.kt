package com.estimote.scanning_sdk.settings

/**
 * Base of the per-packet scan settings; every scan carries a power mode.
 */
abstract class EstimoteScanSettings {

    /**
     * Every subclass must supply one; the base class has no default mode.
     */
    abstract val powerMode: ScanPowerMode

    enum class ScanPowerMode { LOW_POWER, BALANCED, LOW_LATENCY }
}
