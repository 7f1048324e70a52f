/*
 * Exposes a device id and keys, with checks for pairs and attachments.
 */
package com.estimote.internal_plugins_api.cloud.proximity

interface ProximityAttachment {
    val deviceId: String
    val keys: List<String>
    fun hasPair(key: String, value: String?): Boolean
    fun hasAttachment(): Boolean
}
