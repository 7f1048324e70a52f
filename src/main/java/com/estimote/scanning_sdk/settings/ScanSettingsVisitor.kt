/*
 * Visitor with one visit overload for each of the nine settings classes shown, each returning a T.
 */
package com.estimote.scanning_sdk.settings

/**
 * Turns each kind of scan settings into a T.
 */
interface ScanSettingsVisitor<T> {
    /**
     * Overloads are chosen by the argument's static type, so a caller holding a plain
     * EstimoteScanSettings cannot select one directly, and a new subclass needs its own overload.
     */
    fun visit(iBeaconScanSettings: IBeaconScanSettings): T
    fun visit(eddystoneScanSettings: EddystoneScanSettings): T
    fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): T
    fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): T
    fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): T
    fun visit(mirrorScanSettings: MirrorScanSettings): T
    fun visit(uwbScanSettings: UwbScanSettings): T
    fun visit(nearableScanSettings: NearableScanSettings): T
    fun visit(connectivityScanSettings: ConnectivityScanSettings): T
}
