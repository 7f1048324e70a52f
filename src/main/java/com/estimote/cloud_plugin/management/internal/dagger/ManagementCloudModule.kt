/*
 * Supplies the dependency graph for the management cloud component. The caller's constructor
 * arguments become bindings, and the other bindings are built from them. Every provider is marked
 * @ManagementCloudScope, so one component instance creates each object at most once and shares it.
 * The ManagementCloud binding is built on the REST interface that CloudApiFactory creates for the
 * configured endpoint. The ASCII encoder is passed to the user-agent provider.
 */
package com.estimote.cloud_plugin.management.internal.dagger

import android.content.Context

import com.estimote.cloud_plugin.common.CloudApiFactory
import com.estimote.cloud_plugin.common.CloudUserAgentProvider
import com.estimote.cloud_plugin.common.GsonFactory
import com.estimote.cloud_plugin.common.SharedPreferencesProvider
import com.estimote.cloud_plugin.management.internal.EstimoteManagementCloud
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi
import com.estimote.internal_plugins_api.cloud.CloudCredentials
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud
import com.google.gson.Gson

import dagger.Module
import dagger.Provides

import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

/**
 * Holds values only the caller knows. appContext and cloudCredentials are exposed directly as
 * bindings, while cloudEndpoint and cloudSdkInfo are used only inside provider methods.
 */
@Module
class ManagementCloudModule(
        private val appContext: Context,
        private val cloudEndpoint: String,
        private val cloudSdkInfo: CloudSdkInfo,
        private val cloudCredentials: CloudCredentials) {

    @Provides
    @ManagementCloudScope
    internal fun provideApplicationContext(): Context {
        return appContext
    }

    @Provides
    @ManagementCloudScope
    internal fun provideCloudCredentials(): CloudCredentials {
        return cloudCredentials
    }

    @Provides
    @ManagementCloudScope
    internal fun provideSharedPreferencesProvider(
            context: Context): SharedPreferencesProvider {
        return SharedPreferencesProvider(context)
    }

    @Provides
    @ManagementCloudScope
    internal fun provideGson(gsonFactory: GsonFactory): Gson {
        return gsonFactory.createGson()
    }

    @Provides
    @ManagementCloudScope
    internal fun provideUserAgentProvider(asciiEncoder: CharsetEncoder): CloudUserAgentProvider {
        // Reads the module's appContext field directly instead of taking the Context binding as a
        // parameter; both refer to the same object.
        return CloudUserAgentProvider(appContext, cloudSdkInfo, asciiEncoder)
    }

    @Provides
    @ManagementCloudScope
    internal fun provideAsciiEncoder(): CharsetEncoder {
        // One encoder per component, because of the scope; a CharsetEncoder keeps internal state
        // between calls and is not meant for concurrent use.
        return Charset.forName("ASCII").newEncoder()
    }

    @Provides
    @ManagementCloudScope
    internal fun provideCloudRestApi(cloudApiFactory: CloudApiFactory): ManagementCloudRestApi {
        // The interface instance created here is the single one shared by EstimoteManagementCloud
        // and anything else that injects ManagementCloudRestApi in this component.
        return cloudApiFactory.createRestApiFactory(
                cloudEndpoint, ManagementCloudRestApi::class.java)
    }

    @Provides
    @ManagementCloudScope
    internal fun provideCloudManager(restApiManagement: ManagementCloudRestApi): ManagementCloud {
        return EstimoteManagementCloud(restApiManagement)
    }
}
