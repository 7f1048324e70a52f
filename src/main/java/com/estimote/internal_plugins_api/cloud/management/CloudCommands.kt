package com.estimote.internal_plugins_api.cloud.management

//Commands: Management Cloud
data class CloudCommands(val commands: List<String>)
