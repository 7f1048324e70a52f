/*
 * Holds the mutable Cloud base URL and port, which are joined into one endpoint string.
 */
package com.estimote.cloud_plugin

object CloudManagerConfiguration {
    var cloudEndpointBaseURL = "https://cloud.estimote.com"
    var cloudEndpointPort = "443"

    val cloudEndpoint: String
        get() = cloudEndpointBaseURL + ":" + cloudEndpointPort
}
