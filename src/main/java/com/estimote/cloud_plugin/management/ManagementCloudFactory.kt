/*
 * Builds a ManagementCloud through a Dagger component. The constructor passes the context, the
 * configured cloud endpoint, the SDK info and the credentials into ManagementCloudModule, then
 * injects this object before the constructor returns. create() hands out that injected instance,
 * so every call on one factory returns the same object.
 */
package com.estimote.cloud_plugin.management

import android.content.Context

import com.estimote.cloud_plugin.CloudManagerConfiguration
import com.estimote.cloud_plugin.management.internal.dagger.DaggerManagementCloudComponent
import com.estimote.cloud_plugin.management.internal.dagger.ManagementCloudModule
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud

import javax.inject.Inject

/**
 * @hide
 */
class ManagementCloudFactory(applicationContext: Context,
                             cloudManagerConfiguration: CloudManagerConfiguration,
                             cloudSdkInfo: CloudSdkInfo,
                             cloudCredentials: CloudCredentials) {

    /**
     * Filled by inject() in the init block, so it is set before create() can be called.
     */
    @Inject internal lateinit var managementCloud: ManagementCloud

    init {
        DaggerManagementCloudComponent.builder()
            .managementCloudModule(ManagementCloudModule(applicationContext, cloudManagerConfiguration.cloudEndpoint, cloudSdkInfo,
                cloudCredentials))
            .build()
            .inject(this)
    }

    fun create(): ManagementCloud = managementCloud

}
