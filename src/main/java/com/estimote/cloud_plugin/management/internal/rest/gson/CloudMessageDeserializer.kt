/*
 * Builds a CloudMeshMessageBody from data.message_buffer, a hex string decoded to bytes, and
 * data.settings_version, read as a Long. Both fields go through one lookup that returns an empty
 * string when the body, the data object or the field is missing or JSON null. An empty buffer
 * decodes to zero bytes. An empty or non-numeric version throws InvalidObjectException, so
 * settings_version is the field the response must carry.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.io.InvalidObjectException
import java.lang.reflect.Type

import okio.ByteString

internal class CloudMessageDeserializer : JsonDeserializer<CloudMeshMessageBody> {

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext)
            : CloudMeshMessageBody? {

        val meshMessage = getMeshMessageBufferBytes(
                getMeshMessageDataStringProperty("message_buffer", json))

        val meshMessageVersion = getSettingsVersion(
                getMeshMessageDataStringProperty("settings_version", json))

        return CloudMeshMessageBody(
                meshMessage,
                meshMessageVersion)
    }

    private fun getMeshMessageBufferBytes(messageBufferString: String) =
            ByteString.decodeHex(messageBufferString).toByteArray()

    private fun getSettingsVersion(settingsVersionString: String) =
            settingsVersionString.toLongOrNull()
                    ?: throw InvalidObjectException(
                            "Unable to get settings_version value form received json")

    private fun getMeshMessageDataStringProperty(
            propertyName: String,
            json: JsonElement?
    ): String {
        // apply is inline, so the inner return leaves the whole function as soon as the property
        // is found; reaching the final line means some level was missing.
        json?.asJsonObject?.apply {
            getData(this)?.apply {
                getProperty(this, propertyName)?.apply {
                    return this
                }
            }
        }
        return ""
    }

    private fun getData(json: JsonObject): JsonObject? {
        return json["data"]?.asJsonObject
    }

    private fun getProperty(json: JsonObject, propertyName: String): String? {
        // JSON null is dropped first because asString throws on JsonNull. Numbers come back as
        // their text, so settings_version 5 becomes "5" and then parses to 5L.
        return json[propertyName]?.takeUnless { it.isJsonNull }
                ?.asString
    }
}
