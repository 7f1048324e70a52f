/*
 * Supplies, as one RxJava Single, a map from device id to proximity attachment.
 */
package com.estimote.internal_plugins_api.cloud.proximity

import io.reactivex.Single

interface ProximityCloud {
    val deviceIdToProximityAttachmentMapping: Single<Map<String, ProximityAttachment>>
}
