/*
 * Creates the Gson instance used to read and write cloud JSON. Custom deserializers are registered
 * for each cloud model type, and each is keyed by the type that its token object reports.
 */
package com.estimote.cloud_plugin.common

import com.estimote.cloud_plugin.internal.rest.gson.CloudMeshConfigsDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudCommandsDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudMeshSettingsVersionDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.CloudMessageDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.MeshIdDeserializer
import com.estimote.cloud_plugin.management.internal.rest.gson.RequestStatusDeserializer
import com.estimote.cloud_plugin.proximity.rest.gson.ProximityAttachmentDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import javax.inject.Inject

class GsonFactory @Inject
constructor() {

    // Each call builds a new Gson. enableComplexMapKeySerialization writes maps with non-primitive
    // keys as arrays of key-value pairs instead of toString keys. serializeNulls keeps null fields
    // in the output instead of dropping them. setPrettyPrinting adds indentation and line breaks.
    fun createGson(): Gson {
        return GsonBuilder()
                .registerTypeAdapter(CloudMessageTypeToken().type, CloudMessageDeserializer())
                .registerTypeAdapter(MeshIdTypeToken().type, MeshIdDeserializer())
                .registerTypeAdapter(CloudCommandsTypeToken().type, CloudCommandsDeserializer())
                .registerTypeAdapter(RequestStatusTypeToken().type, RequestStatusDeserializer())
                .registerTypeAdapter(CloudMeshConfigsTypeToken().type, CloudMeshConfigsDeserializer())
                .registerTypeAdapter(CloudMeshSettingsVersionTypeToken().type,
                        CloudMeshSettingsVersionDeserializer())
                .registerTypeAdapter(ProximityAttachmentTypeToken().type,
                        ProximityAttachmentDeserializer())
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setPrettyPrinting()
                .create()
    }
}
