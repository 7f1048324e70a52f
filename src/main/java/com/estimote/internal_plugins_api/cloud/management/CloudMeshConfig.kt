package com.estimote.internal_plugins_api.cloud.management

//Mesh Configs == All Meshes: Management Cloud
data class CloudMeshConfig(val meshId: Long, val deviceIds: List<String>)
