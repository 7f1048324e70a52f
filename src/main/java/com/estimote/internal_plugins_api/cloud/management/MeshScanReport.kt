/*
 * Holds a mesh scan report, with two properties mapped to snake_case JSON keys by Gson.
 */
package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

data class MeshScanReport(
    @SerializedName("settings_version") val settingsVersion: Int,
    @SerializedName("collected_at") val collectedAt: Long,
    val report: List<String>
)
