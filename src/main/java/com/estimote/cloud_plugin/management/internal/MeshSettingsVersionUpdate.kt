/*
 * Request body for updateSettingsVersion: a device identifier plus the mesh settings to write.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshSettingsVersionUpdate(
        val identifier: String,
        val settings: MeshSettings)
