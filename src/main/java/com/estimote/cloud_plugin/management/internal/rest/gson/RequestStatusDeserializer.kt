/*
 * Gives every updateSettingsVersion response the same status. The body is never read, so its
 * content cannot turn a call into a failure. Gson still has to parse the body as valid JSON before
 * this deserializer runs.
 */
package com.estimote.cloud_plugin.management.internal.rest.gson

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/**
 * Always reports the request as complete, whatever the response body holds.
 */
internal class RequestStatusDeserializer : JsonDeserializer<ManagementCloud.RequestStatus> {

    override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext): ManagementCloud.RequestStatus {
        return ManagementCloud.RequestStatus.COMPLETE
    }
}
