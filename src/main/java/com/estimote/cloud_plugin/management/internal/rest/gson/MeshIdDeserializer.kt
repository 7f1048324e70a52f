/*
 * Walks data.settings.advertisers.mesh, takes the first mesh entry and reads its mesh_identifier
 * as a Long into MeshId. At each step a missing key or a JSON null counts as absent, and any
 * absent step makes the id null instead of failing. A value of the wrong kind, such as data being
 * an array, still throws from asJsonObject or asJsonArray.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

internal class MeshIdDeserializer : JsonDeserializer<MeshId> {

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext): MeshId {

        val meshId: Long? = json
                ?.asJsonObject
                ?.let { getData(it) }
                ?.let { getSettings(it) }
                ?.let { getAdvertisers(it) }
                ?.let { getMeshData(it) }
                ?.let { getMeshId(it)}

        return MeshId(meshId)
    }

    private fun getData(json: JsonObject): JsonObject? {
        return nullableElement(
                json,
                "data")?.asJsonObject
    }

    private fun getSettings(json: JsonObject): JsonObject? {
        return nullableElement(
                json,
                "settings")?.asJsonObject
    }

    private fun getAdvertisers(json: JsonObject): JsonObject? {
        return nullableElement(
                json,
                "advertisers")?.asJsonObject
    }

    private fun getMeshData(json: JsonObject): JsonObject? {
        return nullableElement(
                json,
                "mesh")?.asJsonArray?.get(0)?.asJsonObject
    }

    private fun getMeshId(json: JsonObject): Long? {
        return nullableElement(
                json,
                "mesh_identifier")?.asLong
    }

    private fun nullableElement(
            json: JsonObject,
            elementName: String): JsonElement? {

        // Maps both an absent key and an explicit JSON null to Kotlin null, so the ?.let chain in
        // deserialize stops at either.
        return json[elementName]?.takeUnless { it.isJsonNull }
    }
}
