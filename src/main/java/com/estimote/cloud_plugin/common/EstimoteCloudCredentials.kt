/*
 * Supplies the app ID and token as a Basic authorization value, built once on first use and then
 * cached.
 */
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

class EstimoteCloudCredentials(appId: String, appToken: String) : CloudCredentials {

    override val basicAuthorisation: String by lazy {
        buildBasicAuthorisation(appId, appToken)
    }
}
