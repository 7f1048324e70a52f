/*
 * Gson deserializer that builds an EstimoteProximityAttachment from one device object. The
 * identifier comes from identifier, and the attachment from the first shadow.tags entry that is a
 * JSON-encoded string whose parsed object has an attachment key. Any missing or JSON-null step
 * leaves the attachment null.
 */
package com.estimote.cloud_plugin.proximity.rest.gson

import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.Type

internal class ProximityAttachmentDeserializer : JsonDeserializer<ProximityAttachment> {

    private val jsonParser = JsonParser()

    override fun deserialize(json: JsonElement?,
                             typeOfT: Type?,
                             context: JsonDeserializationContext?): ProximityAttachment {

        val deviceId = json?.getDeviceId()
        val attachment = json?.asJsonObject?.let {
            it.getShadow()?.let { it.getTags()?.let { it.getAttachment() } }
        }

        return EstimoteProximityAttachment(deviceId, attachment)
    }

    private fun JsonObject.getShadow(): JsonObject? = this.nullableElement("shadow")?.asJsonObject

    private fun JsonObject.getTags(): JsonArray? = this.nullableElement("tags")?.asJsonArray

    private fun JsonElement.getDeviceId(): String? = this.asJsonObject.nullableElement("identifier")?.asString

    /**
     * Treats an absent member and an explicit JSON null alike, returning null for both.
     */
    private fun JsonObject.nullableElement(elementName: String): JsonElement? = this.get(elementName)?.takeIf { it.isJsonNull.not() }

    private fun JsonArray.getAttachment(): JsonObject? {
        this.forEach {
            try {
                // Each tag is itself a JSON string, so it is parsed again; tags that are not
                // strings or not objects throw and are skipped.
                val tag = jsonParser.parse(it.asString).asJsonObject
                if (tag.has("attachment")) {
                    return tag.getAsJsonObject("attachment")
                }
            } catch (e: Exception) {
                // Unable to parse this object from the array, but that's ok...
            }
        }
        // Reached when no tag carries an attachment, including when the array is empty.
        return null
    }

}
