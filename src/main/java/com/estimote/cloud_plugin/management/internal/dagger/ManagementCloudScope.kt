package com.estimote.cloud_plugin.management.internal.dagger

import javax.inject.Scope

/**
 * One instance of each binding per ManagementCloudComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ManagementCloudScope
