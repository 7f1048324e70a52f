package com.estimote.internal_plugins_api.scanning

/**
 * A decoded Estimote mesh packet, as handed to onPacketFound.
 */
class EstimoteMesh
