package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.JsonElement

/**
 * Filled by Gson without a custom deserializer. The "data" member of the answer is kept as it
 * arrived, and stays null when the answer has none.
 */
data class MeshScanReportResponse(val data: JsonElement? = null)
