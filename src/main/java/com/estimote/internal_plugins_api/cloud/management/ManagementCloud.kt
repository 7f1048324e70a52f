package com.estimote.internal_plugins_api.cloud.management

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Management Cloud API shared client.
 */
interface ManagementCloud {

    /**
     * COMPLETE is the only status, so no status value can report failure. Failures travel through
     * the error channel of the returned Observable or Completable.
     */
    enum class RequestStatus {COMPLETE}

    /**
     * Returns a list of all known Mesh configurations that have devices assigned to them.
     */
    fun getMeshesList(): Observable<List<CloudMeshConfig>>

    /**
     * Retrieves the Mesh message which has been sent to the given Mesh device.
     */
    fun getMeshMessageForDevice(deviceId: CloudDeviceId): Observable<CloudMeshMessage>

    /**
     * Uploads the message buffer for sending to Mesh device.
     */
    fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage): Completable

    /**
     * Gets a list of current commands for this device, if there are none, list will be empty.
     */
    fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands>

    /**
     * Notify the cloud that the commands have been received for this device.
     */
    fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable

    /**
     * Deletes all of the current commands for this device.
     */
    fun deleteCommands(deviceId: CloudDeviceId): Completable

    /**
     * Retrieves the settings version of the given Mesh.
     */
    fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion>

    // Network Health Check -- Mesh Scan Reports

    /**
     * Sends the mesh scan report to the cloud.
     */
    fun sendMeshScanReport(meshScanReport: MeshScanReport): Observable<MeshScanReportResponse>

    /**
     * Sends the Mesh settings version for the given device.
     */
    fun updateSettingsVersion(deviceId: String, cloudMessage: CloudMeshMessage): Observable<CloudMeshMessage>

    /**
     * Sends confirmation of Mesh settings per device.
     */
    fun confirmMeshSettings(confirmationRequests:List<MeshSettingsConfirmationRequest>): Observable<MeshSettingsConfirmationResponse>

}
