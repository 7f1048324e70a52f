package com.estimote.internal_plugins_api.cloud.management

//Management Cloud Request Models
data class CloudDeviceId(val id: String)
