/*
 * Stateless RxJava mapping function that unwraps a CloudMeshConfigs response to its list of mesh
 * configs for getMeshesList.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs

import io.reactivex.functions.Function

internal object MeshConfigsExtractor : Function<CloudMeshConfigs, List<CloudMeshConfig>> {
    override fun apply(t: CloudMeshConfigs): List<CloudMeshConfig> =
            t.cloudMeshConfigs
}
