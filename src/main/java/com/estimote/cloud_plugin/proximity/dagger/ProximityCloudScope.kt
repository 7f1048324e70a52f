package com.estimote.cloud_plugin.proximity.dagger

import javax.inject.Scope

/**
 * One instance of each binding per ProximityCloudComponent.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ProximityCloudScope
