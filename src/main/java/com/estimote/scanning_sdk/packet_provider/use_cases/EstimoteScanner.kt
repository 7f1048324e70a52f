package com.estimote.scanning_sdk.packet_provider.use_cases

import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

import io.reactivex.Observable

/**
 * Streams the raw scan results found with the given settings.
 */
interface EstimoteScanner {
    /**
     * Emits raw EstimoteScanResult values, not decoded packets; the settings carry the power mode.
     */
    fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult>
}
