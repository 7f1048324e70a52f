/*
 * Holds a list of mesh configurations, each a mesh id plus device ids.
 */
package com.estimote.internal_plugins_api.cloud.management

data class CloudMeshConfigs(val cloudMeshConfigs: List<CloudMeshConfig>)
