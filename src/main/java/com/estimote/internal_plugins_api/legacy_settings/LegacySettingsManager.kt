/*
 * Declares device settings operations as RxJava types: saving a mesh message yields a message, and
 * saving a command only completes or fails.
 */
package com.estimote.internal_plugins_api.legacy_settings

import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage

import io.reactivex.Completable
import io.reactivex.Single

interface LegacySettingsManager {

    /**
     * Sends settings to device
     */
    fun saveMeshMessageToDevice(messageBody: CloudMeshMessage): Single<CloudMeshMessage>

    fun saveCommand(command: String): Completable
}
