/*
 * Pairs a list of success strings with a list of error strings.
 */
package com.estimote.internal_plugins_api.cloud.management

data class MeshSettingsConfirmationResponse(val successes: List<String>, val errors: List<String>)
