package com.estimote.scanning_sdk.packet_provider.scanner

/**
 * One raw Bluetooth LE scan result.
 */
class EstimoteScanResult
