/*
 * Dagger component assembled from ManagementCloudModule; its inject call fills a
 * ManagementCloudFactory's injectable members with the scoped bindings.
 */
package com.estimote.cloud_plugin.management.internal.dagger

import com.estimote.cloud_plugin.management.ManagementCloudFactory

import dagger.Component

@Component(modules = [ManagementCloudModule::class])
@ManagementCloudScope
internal interface ManagementCloudComponent {
    fun inject(managementCloudFactory: ManagementCloudFactory)
}
