/*
 * A scanner that does nothing: it completes at once without emitting any scan results, whatever
 * settings it is given.
 */
package com.estimote.scanning_sdk.packet_provider.scanner

import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

import io.reactivex.Observable

class DummyEstimoteScanner : EstimoteScanner {

    override fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult> = Observable.empty()

}
