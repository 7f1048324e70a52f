package com.estimote.internal_plugins_api.scanning

/**
 * A decoded Estimote Location packet, as handed to onPacketFound.
 */
class EstimoteLocation
