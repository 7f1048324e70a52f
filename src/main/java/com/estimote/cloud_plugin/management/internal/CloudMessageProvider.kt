/*
 * RxJava mapping function that ignores the request status it receives and always returns the mesh
 * message it was constructed with.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud

import io.reactivex.functions.Function

internal class CloudMessageProvider(private val cloudMessage: CloudMeshMessage)
    : Function<ManagementCloud.RequestStatus, CloudMeshMessage> {
    override fun apply(requestStatus: ManagementCloud.RequestStatus): CloudMeshMessage = cloudMessage
}
