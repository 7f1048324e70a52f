/*
 * Data holder that places one MeshAdvertiser under the advertisers field.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshSettings(val advertisers: MeshAdvertiser)
