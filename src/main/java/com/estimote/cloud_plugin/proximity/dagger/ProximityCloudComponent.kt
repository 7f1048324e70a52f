/*
 * Declares the Dagger component, scoped to ProximityCloudScope, that fills
 * EstimoteProximityCloudFactory's injected fields from ProximityCloudModule.
 */
package com.estimote.cloud_plugin.proximity.dagger

import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory
import dagger.Component

@ProximityCloudScope
@Component(modules = [ (ProximityCloudModule::class) ])
internal interface ProximityCloudComponent {

    fun inject(proximityCloudFactory: EstimoteProximityCloudFactory)
}
