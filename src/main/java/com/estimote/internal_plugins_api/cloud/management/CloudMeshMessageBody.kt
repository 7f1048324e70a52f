/*
 * Same payload as CloudMeshMessage without the mesh id: bytes plus settings version.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshMessageBody(val data: ByteArray, val settingsVersion: Long)
