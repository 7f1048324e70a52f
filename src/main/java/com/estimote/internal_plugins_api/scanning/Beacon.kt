package com.estimote.internal_plugins_api.scanning

/**
 * A decoded iBeacon packet, as handed to onPacketFound.
 */
class Beacon
