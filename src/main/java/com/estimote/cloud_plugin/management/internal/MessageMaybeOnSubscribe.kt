/*
 * Maybe source that emits the given mesh message as a success when its data holds at least one
 * byte. When the data array is empty it completes with no item, so nothing reaches downstream.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage

import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe

internal class MessageMaybeOnSubscribe(private val message : CloudMeshMessage) : MaybeOnSubscribe<CloudMeshMessage> {
    override fun subscribe(emitter: MaybeEmitter<CloudMeshMessage>) {
        when {
            message.data.isEmpty() -> emitter.onComplete()
            else -> emitter.onSuccess(message)
        }
    }
}
