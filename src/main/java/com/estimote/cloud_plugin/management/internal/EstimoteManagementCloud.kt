/*
 * Implements ManagementCloud on top of ManagementCloudRestApi. Each public method wraps one or
 * more REST calls, subscribes them on the io scheduler and delivers results on the Android main
 * thread. Fetching a device's mesh message is a chain: look up the device's mesh id, complete
 * silently if it is null, load that mesh's message body, and complete silently again if its data
 * is empty. Outgoing buffer bytes are sent as lowercase hex text.
 */
package com.estimote.cloud_plugin.management.internal

import com.estimote.cloud_plugin.management.internal.dagger.model.MeshId
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.management.BufferConfirmationMessage
import com.estimote.internal_plugins_api.cloud.management.CloudCommands
import com.estimote.internal_plugins_api.cloud.management.CloudDeviceId
import com.estimote.internal_plugins_api.cloud.management.CloudMeshConfig
import com.estimote.internal_plugins_api.cloud.management.CloudMeshMessage
import com.estimote.internal_plugins_api.cloud.management.CloudMeshSettingsVersion
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.estimote.internal_plugins_api.cloud.management.MeshScanReport
import com.estimote.internal_plugins_api.cloud.management.MeshScanReportResponse
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationRequest
import com.estimote.internal_plugins_api.cloud.management.MeshSettingsConfirmationResponse

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @hide
 */
class EstimoteManagementCloud internal constructor(private val restApiManagement: ManagementCloudRestApi)
    : ManagementCloud {

    /**
     * The order of the steps matters, because mapToMeshMessage force-unwraps the mesh id that the
     * step before it has filtered. When the device has no mesh or the message has no data, the
     * observable completes without emitting anything.
     */
    override fun getMeshMessageForDevice(deviceId: CloudDeviceId)
            : Observable<CloudMeshMessage> =
            notifyOnMainThread(
                            getMeshIdForDevice(deviceId)
                                    .completeIfThereIsNoMeshConfigured()
                                    .mapToMeshMessage()
                                    .completeIfThereIsNoMessageForDevice().executeInBackground())

    /**
     * The server's RequestStatus is discarded. On success the caller gets back the same
     * cloudMessage it passed in, through CloudMessageProvider.
     */
    override fun updateSettingsVersion(deviceId: String,
                                       cloudMessage: CloudMeshMessage)
            : Observable<CloudMeshMessage> =
            notifyOnMainThread(
                    restApiManagement.updateSettingsVersion(
                            deviceId,
                            MeshSettingsVersionUpdateFactory().create(
                                    deviceId,
                                    cloudMessage.settingsVersion))
                            .map(CloudMessageProvider(cloudMessage))
                            .executeInBackground())

    /**
     * Posts to the message's own mesh id, with the data hex-encoded by toHexString. For example,
     * bytes 0x0A and 0xFF are sent as "0aff".
     */
    override fun putMeshMessageBuffer(cloudMessage: CloudMeshMessage)
            : Completable = notifyOnMainThread(restApiManagement
            .putMeshMessageBuffer(cloudMessage.meshId,
                    BufferConfirmationMessage(cloudMessage.data.toHexString()))
            .executeInBackground())

    override fun getCommandsForDevice(deviceId: CloudDeviceId): Observable<CloudCommands> =
            notifyOnMainThread(
                    restApiManagement.getCommandsForDevice(deviceId.id).executeInBackground())

    override fun deleteCommands(deviceId: CloudDeviceId): Completable =
            notifyOnMainThread(
                    restApiManagement.deleteCommands(deviceId.id).executeInBackground())

    override fun confirmCommands(deviceId: CloudDeviceId, cloudCommands: CloudCommands): Completable =
            notifyOnMainThread(
                    restApiManagement.confirmCommands(deviceId.id, cloudCommands).executeInBackground())

    /**
     * MeshConfigsExtractor unwraps the CloudMeshConfigs response to its plain list.
     */
    override fun getMeshesList(): Observable<List<CloudMeshConfig>> =
            notifyOnMainThread(
                    restApiManagement.getMeshesList().map(MeshConfigsExtractor).executeInBackground())

    override fun getMeshSettingsVersion(meshId: Long): Observable<CloudMeshSettingsVersion> =
            notifyOnMainThread(
                    restApiManagement.getMeshSettingsVersion(meshId).executeInBackground())

    override fun confirmMeshSettings(confirmationRequests: List<MeshSettingsConfirmationRequest>):
            Observable<MeshSettingsConfirmationResponse> = notifyOnMainThread(
            restApiManagement.confirmMeshSettings(confirmationRequests).executeInBackground())

    override fun sendMeshScanReport(meshScanReport: MeshScanReport):
            Observable<MeshScanReportResponse> = notifyOnMainThread(
            restApiManagement.sendMeshScanReport(meshScanReport).executeInBackground())

    private fun getMeshIdForDevice(deviceId: CloudDeviceId): Observable<MeshId> =
            restApiManagement.getDeviceMeshId(deviceId.id)

    // A device without a mesh yields no mesh id, so the stream just completes.
    private fun Observable<MeshId>.completeIfThereIsNoMeshConfigured(): Observable<MeshId> =
            flatMapMaybe { meshId ->
                Maybe.create<MeshId> { emitter ->
                    if (meshId.meshId == null) emitter.onComplete() else emitter.onSuccess(meshId)
                }
            }


    /**
     * The !! holds only because completeIfThereIsNoMeshConfigured has already dropped entries with
     * a null id. The MeshId is passed to the mapper so the resulting message carries the mesh id.
     */
    private fun Observable<MeshId>.mapToMeshMessage(): Observable<CloudMeshMessage> =
            flatMap {
                restApiManagement.getMeshMessage(it.meshId!!)
                        .map(MeshMessageMapper(it))
            }

    /**
     * Filters out messages whose data array is empty, using MessageMaybeOnSubscribe.
     */
    private fun Observable<CloudMeshMessage>.completeIfThereIsNoMessageForDevice(): Observable<CloudMeshMessage> =
            flatMapMaybe { message -> Maybe.create(MessageMaybeOnSubscribe(message)) }

    /**
     * subscribeOn moves the upstream subscription, and so the REST call, to the io pool wherever
     * it sits in the chain. The later observeOn only changes the thread on which results are
     * delivered.
     */
    private fun <T> Observable<T>.executeInBackground(): Observable<T> =
            subscribeOn(Schedulers.io())

    private fun Completable.executeInBackground(): Completable =
            subscribeOn(Schedulers.io())

    private fun <T> notifyOnMainThread(observableToSubscribe: Observable<T>): Observable<T> =
            observableToSubscribe.observeOn(AndroidSchedulers.mainThread())

    private fun notifyOnMainThread(completableToSubscribe: Completable): Completable =
            completableToSubscribe.observeOn(AndroidSchedulers.mainThread())

    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private val HEX_CHARS = "0123456789abcdef".toCharArray()

    /**
     * Writes two lowercase hex digits per byte, high nibble first; an empty array gives an empty
     * string. Masking with 0xF0 before ushr keeps the index within 0 to 15 even for negative
     * bytes. For example, byte -1 becomes int -1; and-ing it with 0xF0 gives 240, and shifting
     * right by 4 gives 15, so the byte prints as "ff".
     */
    fun ByteArray.toHexString(): String {
        var result = ""
        forEach {
            val octet = it.toInt()
            val firstIndex = (octet and 0xF0).ushr(4)
            val secondIndex = octet and 0x0F
            result += "${HEX_CHARS[firstIndex]}${HEX_CHARS[secondIndex]}"
        }
        return result
    }

}
