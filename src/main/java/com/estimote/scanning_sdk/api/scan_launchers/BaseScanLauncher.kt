/*
 * Fluent base for scan launchers: each with-method stores a power mode or callback on the launcher
 * and returns it cast to LAUNCHER, so chained calls keep the subclass type. Calling start passes
 * this launcher to the subclass's settings builder. It then runs the scan use case with the built
 * settings and the stored packet and error callbacks. Settings and callbacks are read only at
 * start, so only calls made before it take effect.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode

abstract class BaseScanLauncher<
    SETTINGS_TYPE,
    PACKET_TYPE,
    LAUNCHER : BaseScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER>>(
    scanUseCase: ScanUseCase<in SETTINGS_TYPE, out PACKET_TYPE>
) : BluetoothScanner.ScanLauncher<PACKET_TYPE> {

    /**
     * The cast drops the in/out variance, so settings and packets can be passed as their exact
     * types.
     */
    internal val scanUseCase = scanUseCase as ScanUseCase<SETTINGS_TYPE, PACKET_TYPE>
    internal var onErrorOccurred: (Throwable) -> Unit = {}
    internal var onPacketFound: ((PACKET_TYPE) -> Unit) =  {}
    internal var powerMode: ScanPowerMode = ScanPowerMode.BALANCED

    @Suppress("UNCHECKED_CAST")
    abstract fun getBuildSettings(): (LAUNCHER) -> SETTINGS_TYPE

    override fun withLowPowerMode() = this.also { powerMode = ScanPowerMode.LOW_POWER } as LAUNCHER

    override fun withBalancedPowerMode() = this.also { powerMode = ScanPowerMode.BALANCED } as LAUNCHER

    override fun withLowLatencyPowerMode() = this.also { powerMode = ScanPowerMode.LOW_LATENCY } as LAUNCHER

    override fun withOnPacketFoundAction(onPacketFound: (PACKET_TYPE) -> Unit) : LAUNCHER {
        this.onPacketFound = onPacketFound
        return this as LAUNCHER
    }

    override fun withOnScanErrorAction(onErrorOccurred: (Throwable) -> Unit): LAUNCHER {
        this.onErrorOccurred = onErrorOccurred
        return this as LAUNCHER
    }

    override fun start() =
        scanUseCase.run(getBuildSettings().invoke(this as LAUNCHER), onPacketFound, onErrorOccurred)
}
