/*
 * Exposes the cloud's proximity attachments as a map from device identifier to attachment,
 * delivered through an RxJava Single. The getter chains private Single extension functions in a
 * fixed order: fetch the list from the REST API, drop entries with an empty device identifier,
 * drop entries without an attachment, then index the rest by device identifier. The upstream work
 * is subscribed on the IO scheduler, and the result is observed on the Android main thread.
 */
package com.estimote.cloud_plugin.proximity

import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class EstimoteProximityCloud(private val proximityCloudRestApi: ProximityCloudRestApi) : ProximityCloud {

    /**
     * Because this is a custom getter, each read builds a new chain around a fresh call to the
     * REST API.
     */
    override val deviceIdToProximityAttachmentMapping: Single<Map<String, ProximityAttachment>>
        get() = proximityCloudRestApi.getProximityAttachmentsForAllDevices()
                               .filterInvalidIdentifiers()
                               .filterNullAttachments()
                               .proximityAttachmentsToMap()
                               .executeInBackground()
                               .notifyOnMainThread()


    /**
     * associateBy keeps the last attachment for a repeated deviceId, so two entries with the same
     * identifier give one map entry.
     */
    private fun Single<List<ProximityAttachment>>.proximityAttachmentsToMap(): Single<Map<String, ProximityAttachment>> {
        return map<Map<String, ProximityAttachment>> {
            list -> list.associateBy(ProximityAttachment::deviceId)
        }
    }

    private fun Single<List<ProximityAttachment>>.filterInvalidIdentifiers(): Single<List<ProximityAttachment>> {
        return map {
            list -> list.filter { it.deviceId.isNotEmpty() }
        }
    }

    /**
     * Keeps only the attachments whose hasAttachment() returns true.
     */
    private fun Single<List<ProximityAttachment>>.filterNullAttachments(): Single<List<ProximityAttachment>>
        = map {
            list -> list.filter { it.hasAttachment() }
        }

    /**
     * subscribeOn applies to the whole upstream chain wherever it is placed, so the fetch and the
     * filters run on the IO pool.
     */
    private fun <T> Single<T>.executeInBackground(): Single<T>
        = subscribeOn(Schedulers.io())

    private fun <T> Single<T>.notifyOnMainThread(): Single<T>
        = observeOn(AndroidSchedulers.mainThread())
}
