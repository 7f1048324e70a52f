/*
 * Data holder wrapping an array of MeshData entries, nested inside MeshSettings.
 */
package com.estimote.cloud_plugin.management.internal

internal data class MeshAdvertiser (val mesh: Array<MeshData>)
