package com.estimote.internal_plugins_api.scanning

import io.reactivex.disposables.Disposable

import java.util.UUID

/**
 * Holds the launcher types, one per kind of advertising packet.
 */
interface BluetoothScanner {

    /**
     * Builds one scan: with* calls set it up, start() runs it. Disposing the returned handle stops
     * the scan.
     */
    interface ScanLauncher<P> {
        /**
         * Each power-mode call returns ScanLauncher<P>, so for iBeacon scans the uuid, major and
         * minor filters must be chained before any of these.
         */
        fun withLowPowerMode(): ScanLauncher<P>
        fun withBalancedPowerMode(): ScanLauncher<P>
        fun withLowLatencyPowerMode(): ScanLauncher<P>
        fun withOnPacketFoundAction(onPacketFound: (P) -> Unit): ScanLauncher<P>
        fun withOnScanErrorAction(onErrorOccurred: (Throwable) -> Unit): ScanLauncher<P>
        fun start(): Disposable
    }

    /**
     * iBeacon scan, optionally limited to one uuid, major and minor.
     */
    interface BeaconScanLauncher : ScanLauncher<Beacon> {
        fun withUuid(uuid: UUID): BeaconScanLauncher
        /**
         * Major and minor are signed Shorts, so an iBeacon major of 40000 is passed as 40000 -
         * 65536 = -25536.
         */
        fun withMajor(major: Short): BeaconScanLauncher
        fun withMinor(minor: Short): BeaconScanLauncher
    }

    interface EddystoneUidScanLauncher : ScanLauncher<EddystoneUid>

    interface EstimoteConnectivityScanLauncher : ScanLauncher<EstimoteConnectivity>

    interface EstimoteLocationScanLauncher : ScanLauncher<EstimoteLocation>

    interface EstimoteMeshScanLauncher : ScanLauncher<EstimoteMesh>

    interface EstimoteNearablesScanLauncher : ScanLauncher<EstimoteNearable>
}
