package com.estimote.internal_plugins_api.scanning

/**
 * A decoded Eddystone-UID packet, as handed to onPacketFound.
 */
class EddystoneUid
