/*
 * Builds the ProximityCloud instance that callers receive. The constructor arguments are passed
 * into a ProximityCloudModule, and a new Dagger component is built from it. That component injects
 * the field during init, so each factory owns a separate object graph, and the field is set before
 * create() can be called.
 */
package com.estimote.cloud_plugin.proximity

import android.content.Context
import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.proximity.dagger.DaggerProximityCloudComponent
import com.estimote.cloud_plugin.proximity.dagger.ProximityCloudModule
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import javax.inject.Inject

class EstimoteProximityCloudFactory(applicationContext: Context,
                                    cloudConfiguration: CloudManagerConfiguration,
                                    sdkInfo: CloudSdkInfo,
                                    cloudCredentials: CloudCredentials) {
    /**
     * This field is lateinit and is assigned by inject(this) in init.
     */
    @Inject
    internal lateinit var proximityCloud: ProximityCloud

    init {
        DaggerProximityCloudComponent.builder()
                .proximityCloudModule(ProximityCloudModule(applicationContext, cloudConfiguration.cloudEndpoint, sdkInfo, cloudCredentials))
                .build()
                .inject(this)
    }

    /**
     * Returns the same injected instance on every call.
     */
    fun create(): ProximityCloud = proximityCloud
}
