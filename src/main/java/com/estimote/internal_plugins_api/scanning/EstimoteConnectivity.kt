package com.estimote.internal_plugins_api.scanning

/**
 * A decoded Estimote connectivity packet, as handed to onPacketFound.
 */
class EstimoteConnectivity
