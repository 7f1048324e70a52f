/*
 * Adds authentication to each outgoing OkHttp request: a stored cookie when one exists, otherwise
 * HTTP Basic authorization built from the app credentials. The cookie check runs on every request,
 * so a cookie saved through SharedPreferencesProvider switches all later requests away from Basic
 * auth.
 */
package com.estimote.cloud_plugin.common

import com.estimote.internal_plugins_api.cloud.CloudCredentials

import java.io.IOException

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthorizationHeaderInterceptor @Inject constructor(
        private val sharedPreferencesProvider: SharedPreferencesProvider,
        private val cloudCredentials: CloudCredentials) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // Only one of the two headers is added. The request is rebuilt through newBuilder because
        // OkHttp requests are immutable.
        return if (sharedPreferencesProvider.hasAuthCookie()) {
            chain.proceed(buildCookieHeader(chain))
        } else {
            chain.proceed(buildBasicAuthHeader(chain))
        }
    }

    private fun buildCookieHeader(chain: Interceptor.Chain): Request {
        val cookie = sharedPreferencesProvider.getAuthCookie()
        return chain.request()
                .newBuilder()
                .addHeader("Cookie", cookie)
                .build()
    }

    private fun buildBasicAuthHeader(chain: Interceptor.Chain): Request {
        return chain.request()
                .newBuilder()
                .addHeader("Authorization", "Basic " + cloudCredentials.basicAuthorisation)
                .build()
    }
}
