package com.estimote.scanning_sdk.packet_provider.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Service the packet provider runs in; it offers no binding.
 */
class PacketProviderWrapperService : Service() {

    /**
     * Returning null means no client can bind, so the service can only be started.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
