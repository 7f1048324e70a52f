/*
 * Declares the HTTP calls of the management cloud as Retrofit interface methods returning RxJava
 * streams. Reads return Observables. Several of their body types, such as CloudCommands,
 * CloudMeshMessageBody and MeshId, have matching Gson deserializers in this code. Writes that
 * expect no body back return Completable. Mesh calls are keyed by a numeric mesh id and device
 * calls by a string device id; getDeviceMeshId maps the second to the first.
 */
package com.estimote.cloud_plugin.management.internal.rest

import com.estimote.cloud_plugin.management.internal.MeshSettingsVersionUpdate
import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfigs
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessageBody
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse

import io.reactivex.Completable
import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface ManagementCloudRestApi {

    @GET("v3/mesh/{mesh_id}/message_buffer")
    fun getMeshMessage(@Path("mesh_id") id: Long): Observable<CloudMeshMessageBody>

    @PUT("v3/mesh/{mesh_id}/message_buffer")
    fun putMeshMessageBuffer(
            @Path("mesh_id") id: Long,
            @Body bufferConfirmationMessage: BufferConfirmationMessage
    ): Completable

    @GET("v2/mesh")
    fun getMeshesList(): Observable<CloudMeshConfigs>

    @POST("v2/mesh/confirm")
    fun confirmMeshSettings(
            @Body confirmationRequests: List<@JvmSuppressWildcards MeshSettingsConfirmationRequest>
    ): Observable<MeshSettingsConfirmationResponse>

    /**
     * This path starts with a slash, so Retrofit resolves it from the host root instead of under
     * the base URL's path. The returned status comes from RequestStatusDeserializer, which ignores
     * the body.
     */
    @POST("/v3/devices/{id}")
    fun updateSettingsVersion(
            @Path("id") deviceId: String,
            @Body data: MeshSettingsVersionUpdate
    ): Observable<ManagementCloud.RequestStatus>

    /**
     * Uses the same path as getMeshMessage but reads the response into a different type;
     * CloudMeshSettingsVersionDeserializer keeps only data.settings_version from it.
     */
    @GET("v3/mesh/{mesh_id}/message_buffer")
    fun getMeshSettingsVersion(@Path("mesh_id") meshId: Long): Observable<CloudMeshSettingsVersion>

    /**
     * The response is parsed by MeshIdDeserializer, which follows
     * data.settings.advertisers.mesh[0].mesh_identifier and yields a null id when any step is
     * missing.
     */
    @GET("v3/devices/{id}")
    fun getDeviceMeshId(@Path("id")id: String): Observable<MeshId>

    @POST("v3/devices/{id}/commands/confirm")
    fun confirmCommands(@Path("id")id: String, @Body commands: CloudCommands): Completable

    @GET("v3/devices/{id}/commands")
    fun getCommandsForDevice(@Path("id")id: String): Observable<CloudCommands>

    @DELETE("v3/devices/{id}/commands")
    fun deleteCommands(@Path("id")id: String): Completable

    @POST("v3/asset_tracking/reports")
    fun sendMeshScanReport(@Body meshScanReport: MeshScanReport): Observable<MeshScanReportResponse>
}
