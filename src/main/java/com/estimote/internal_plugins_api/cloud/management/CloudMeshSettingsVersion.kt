/*
 * Wraps a single settings version, stored as an Int.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshSettingsVersion(val settingsVersion: Int)
