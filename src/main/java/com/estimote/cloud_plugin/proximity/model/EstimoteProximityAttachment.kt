/*
 * Wraps a device identifier and an optional attachment JSON object for key and key-value lookups;
 * a null identifier becomes an empty string, and a null object yields no keys and no matches.
 */
package com.estimote.cloud_plugin.proximity.model

import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonObject

internal class EstimoteProximityAttachment(deviceId: String?,
                                           private val json: JsonObject?) : ProximityAttachment {

    override val deviceId: String = deviceId ?: ""

    override val keys: List<String> get() = json?.entrySet()?.map { it.key } ?: emptyList()

    /**
     * A null value means only that the key's presence is checked.
     */
    override fun hasPair(key: String, value: String?): Boolean = value?.let {
        hasKeyAndValue(key, value)
    } ?: hasKey(key)

    override fun hasAttachment(): Boolean = json != null

    private fun hasKey(key: String): Boolean = json?.has(key) ?: false

    private fun hasKeyAndValue(key: String, value: String): Boolean = json?.get(key)?.asString == value

}
