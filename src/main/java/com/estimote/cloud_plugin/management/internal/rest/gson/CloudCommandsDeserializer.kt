/*
 * Turns a response shaped as {"data": [...]} into CloudCommands by reading each array element as a
 * string. A null body, or a missing data array, yields an empty command list instead of an error.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

internal class CloudCommandsDeserializer : JsonDeserializer<CloudCommands> {

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext): CloudCommands? {
        return CloudCommands(getCommands(json))
    }

    private fun getCommands(json: JsonElement?): List<String> {
        val data = getDataArray(json)
        // asString throws on elements that are objects or arrays, so a single entry such as {}
        // fails the whole parse.
        return data?.map { it.asString } ?: emptyList()
    }

    private fun getDataArray(json: JsonElement?): JsonArray? {
        // asJsonObject throws if the root is not a JSON object, for example a bare array.
        return json?.asJsonObject?.getAsJsonArray("data")
    }
}
