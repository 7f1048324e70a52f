package com.estimote.scanning_sdk.api.use_cases

import io.reactivex.disposables.Disposable

/**
 * Scans with the given settings, passing each decoded packet to onPacketFound and a failure to
 * onErrorOccurred. Disposing the returned handle stops the scan.
 */
interface ScanUseCase<S, P> {
    /**
     * S picks what to scan for and how; P is the packet type passed to onPacketFound.
     */
    fun run(settings: S, onPacketFound: (P) -> Unit, onErrorOccurred: (Throwable) -> Unit): Disposable
}
