package com.estimote.internal_plugins_api.scanning

/**
 * A decoded nearable packet, as handed to onPacketFound.
 */
class EstimoteNearable
