package com.estimote.cloud_plugin.common

import android.util.Base64

/**
 * Base64 of "appId:appToken", the HTTP Basic credentials. NO_WRAP keeps the token on one line, as
 * header values may not contain a line break.
 */
fun buildBasicAuthorisation(appId: String, appToken: String): String =
        Base64.encodeToString("$appId:$appToken".toByteArray(), Base64.NO_WRAP)
