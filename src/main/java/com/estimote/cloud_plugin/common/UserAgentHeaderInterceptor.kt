/*
 * Adds the User-Agent header to each request. Its value comes from CloudUserAgentProvider, which
 * builds the string on the first request and reuses it after that.
 */
package com.estimote.cloud_plugin.common

import java.io.IOException

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAgentHeaderInterceptor @Inject
constructor(private val userAgentProvider: CloudUserAgentProvider) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(buildHeader(chain))
    }

    // Application interceptors run before OkHttp's bridge, which adds its own default User-Agent
    // only when none is present, so this value is the one sent.
    private fun buildHeader(chain: Interceptor.Chain): Request {
        return chain.request()
                .newBuilder()
                .addHeader("User-Agent", userAgentProvider.userAgent)
                .build()
    }
}
