/*
 * Builds a settings-version update for one device by wrapping the version in a single MeshData
 * entry, then an advertiser, then MeshSettings, so only settings_version is carried in the nested
 * mesh structure.
 */
package com.estimote.cloud_plugin.management.internal

internal class MeshSettingsVersionUpdateFactory {

    fun create(deviceId: String, settingsVersion: Long): MeshSettingsVersionUpdate {
        val meshData = MeshData(
                settingsVersion = settingsVersion)

        // The mesh array always holds exactly one entry, the one carrying the new version.
        val advertisers = MeshAdvertiser(
                mesh = arrayOf(meshData))

        val settings = MeshSettings(
                advertisers = advertisers)

        return MeshSettingsVersionUpdate(
                deviceId,
                settings)
    }
}
