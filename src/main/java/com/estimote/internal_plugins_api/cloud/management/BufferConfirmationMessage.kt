/*
 * Gson maps the JSON key message_buffer onto the messageBuffer property.
 */
package com.estimote.internal_plugins_api.cloud.management

import com.google.gson.annotations.SerializedName

data class BufferConfirmationMessage(@SerializedName(value = "message_buffer") val messageBuffer: String)
