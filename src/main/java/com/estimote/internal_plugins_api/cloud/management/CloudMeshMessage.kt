/*
 * Mesh message made of the mesh id, raw bytes and settings version.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshMessage(val meshId: Long, val data: ByteArray, val settingsVersion: Long)
