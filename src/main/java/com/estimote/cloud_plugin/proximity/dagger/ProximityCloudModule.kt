/*
 * Supplies the proximity-cloud object graph from the values passed to the factory: the application
 * context, the endpoint string, the SDK info and the credentials. Providers depend on each other
 * through their parameters. The ASCII encoder feeds the user-agent provider, the CloudApiFactory
 * from the graph builds the REST API for the stored endpoint, and that API is wrapped in
 * EstimoteProximityCloud. Every provider carries ProximityCloudScope, so each value is created at
 * most once per component.
 */
package com.estimote.cloud_plugin.proximity.dagger

import android.content.Context
import com.estimote.cloud_plugin.common.CloudApiFactory
import com.estimote.cloud_plugin.common.CloudUserAgentProvider
import com.estimote.cloud_plugin.common.GsonFactory
import com.estimote.cloud_plugin.common.SharedPreferencesProvider
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloud
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

@Module
class ProximityCloudModule(private val appContext: Context,
                           private val cloudEndpoint: String,
                           private val sdkInfo: CloudSdkInfo,
                           private val cloudCredentials: CloudCredentials) {

    @ProximityCloudScope
    @Provides
    internal fun provideApplicationContext(): Context = appContext

    @ProximityCloudScope
    @Provides
    internal fun provideCloudCredentials(): CloudCredentials = cloudCredentials

    /**
     * Gets the context through the graph, so it is the same appContext that
     * provideApplicationContext returns.
     */
    @ProximityCloudScope
    @Provides
    internal fun provideSharedPreferencesProvider(context: Context): SharedPreferencesProvider
        = SharedPreferencesProvider(context)

    @ProximityCloudScope
    @Provides
    internal fun provideGson(gsonFactory: GsonFactory): Gson = gsonFactory.createGson()

    @ProximityCloudScope
    @Provides
    internal fun provideUserAgentProvider(asciiEncoder: CharsetEncoder): CloudUserAgentProvider
        = CloudUserAgentProvider(appContext, sdkInfo, asciiEncoder)

    @ProximityCloudScope
    @Provides
    internal fun provideAsciiEncoder(): CharsetEncoder = Charset.forName("ASCII").newEncoder()

    @ProximityCloudScope
    @Provides
    internal fun provideCloudRestApi(cloudApiFactory: CloudApiFactory): ProximityCloudRestApi
        = cloudApiFactory.createRestApiFactory(cloudEndpoint, ProximityCloudRestApi::class.java)

    @ProximityCloudScope
    @Provides
    internal fun provideProximityCloud(proximityCloudRestApi: ProximityCloudRestApi): ProximityCloud
        = EstimoteProximityCloud(proximityCloudRestApi)
}
