/*
 * Gson deserializer that turns a JSON array of mesh entries into CloudMeshConfigs. For each
 * element, "mesh_identifier" is read as a Long and the "devices" array becomes a list of strings.
 * A null root gives an empty list. A root that is not an array, or an entry with a missing field,
 * makes the Gson accessors throw.
 */
package com.estimote.cloud_plugin.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

internal class CloudMeshConfigsDeserializer : JsonDeserializer<CloudMeshConfigs> {
    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): CloudMeshConfigs {
        return CloudMeshConfigs(getMeshConfigsList(json))
    }

    private fun getMeshConfigsList(json: JsonElement?): List<CloudMeshConfig> {
        // Only a Kotlin null reference falls back to an empty list. A JsonNull is a non-null
        // element, and asJsonArray throws on it.
        val jsonArray = json?.asJsonArray ?: return emptyList()
        return jsonArray.map {
            CloudMeshConfig(
                getMeshId(it),
                getDevicesIds(it)
            )
        }
    }

    private fun getDevicesIds(json: JsonElement): List<String> {
        val listOfDevices = json.asJsonObject.getAsJsonArray("devices")
        return listOfDevices.map { it.asString }
    }

    private fun getMeshId(json: JsonElement): Long = json.asJsonObject.getAsJsonPrimitive("mesh_identifier").asLong
}
