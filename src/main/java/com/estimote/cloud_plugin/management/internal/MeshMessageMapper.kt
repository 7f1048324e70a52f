/*
 * RxJava mapping function that combines a fetched message body with the mesh id it was requested
 * for into a CloudMeshMessage. The id's meshId must be non-null, otherwise the !! throws.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody

import io.reactivex.functions.Function

internal class MeshMessageMapper(private val id: MeshId) : Function<CloudMeshMessageBody, CloudMeshMessage> {
    override fun apply(body: CloudMeshMessageBody): CloudMeshMessage {
        return CloudMeshMessage(id.meshId!!, body.data, body.settingsVersion)
    }
}
