/*
 * Mesh entry whose settingsVersion maps to "settings_version"; Kotlin callers get index 1 by
 * default.
 */
package com.estimote.cloud_plugin.management.internal

import com.google.gson.annotations.SerializedName

internal data class MeshData (val index: Int=1, @SerializedName("settings_version") val settingsVersion: Long)
