package com.estimote.internal_plugins_api.cloud

/**
 * Main Estimote Cloud credentials, used to authorize with the Estimote Cloud.
 */
interface CloudCredentials {
    /**
     * Basic auth token (in the Base64 format) to be used with the Estimote Cloud services.
     */
    val basicAuthorisation: String
}
