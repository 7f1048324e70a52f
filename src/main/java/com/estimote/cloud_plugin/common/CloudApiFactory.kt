/*
 * Builds Retrofit service implementations that parse JSON with the shared Gson and return RxJava 2
 * types. Each service is backed by an OkHttp client carrying the Accept, User-Agent and
 * authorization header interceptors.
 */
package com.estimote.cloud_plugin.common

import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CloudApiFactory @Inject
constructor(private val gson: Gson,
            private val contentTypeHeader: ContentTypeHeaderInterceptor,
            private val userAgentHeader: UserAgentHeaderInterceptor,
            private val authorizationHeader: AuthorizationHeaderInterceptor) {

    // Every call builds a fresh Retrofit and OkHttpClient, so services returned by separate calls
    // share no client. The endpoint must be a base URL that Retrofit accepts.
    fun <T> createRestApiFactory(endpoint: String, endpointClass: Class<T>): T {
        return Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(getHttpClient(contentTypeHeader, userAgentHeader, authorizationHeader))
                .build()
                .create(endpointClass)
    }

    // Interceptors run in the order they are passed: Accept first, then User-Agent, then
    // authorization.
    private fun getHttpClient(vararg interceptors: Interceptor): OkHttpClient {
        val clientBuilder = OkHttpClient().newBuilder()
        for (interceptor in interceptors) {
            clientBuilder.addInterceptor(interceptor)
        }
        return clientBuilder.build()
    }
}
