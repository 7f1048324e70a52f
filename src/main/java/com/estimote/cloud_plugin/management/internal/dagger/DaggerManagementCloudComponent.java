/*
 * Builds the object graph that supplies a ManagementCloud to ManagementCloudFactory instances
 * through injection. A caller first sets a ManagementCloudModule on the Builder, then calls
 * build(), which runs initialize() once to chain the providers together: Gson and the user agent
 * feed the REST API factory, context and credentials feed the authorization header, the API
 * factory feeds the REST API, and the REST API feeds the cloud manager. inject() then copies the
 * cached ManagementCloud into a factory's fields. Providers wrapped in DoubleCheck hand out one
 * shared instance for the life of this component.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import android.content.Context;

import com.estimote.cloud_plugin.common.AuthorizationHeaderInterceptor;
import com.estimote.cloud_plugin.common.AuthorizationHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.common.CloudApiFactory_Factory;
import com.estimote.cloud_plugin.common.CloudUserAgentProvider;
import com.estimote.cloud_plugin.common.ContentTypeHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.common.GsonFactory_Factory;
import com.estimote.cloud_plugin.common.SharedPreferencesProvider;
import com.estimote.cloud_plugin.common.UserAgentHeaderInterceptor;
import com.estimote.cloud_plugin.common.UserAgentHeaderInterceptor_Factory;
import com.estimote.cloud_plugin.management.ManagementCloudFactory;
import com.estimote.cloud_plugin.management.ManagementCloudFactory_MembersInjector;
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class DaggerManagementCloudComponent implements ManagementCloudComponent {

    /**
     * Each provider field is assigned exactly once, in initialize(); after construction the only
     * one used directly is the members injector.
     */
    private Provider<Context> provideApplicationContext$cloud_plugin_releaseProvider;
    private Provider<SharedPreferencesProvider> provideSharedPreferencesProvider$cloud_plugin_releaseProvider;

    private Provider<CloudCredentials> provideCloudCredentials$cloud_plugin_releaseProvider;

    private Provider<AuthorizationHeaderInterceptor> authorizationHeaderInterceptorProvider;

    private Provider<CloudApiFactory> cloudApiFactoryProvider;

    private Provider<ManagementCloudRestApi> provideCloudRestApi$cloud_plugin_releaseProvider;

    private Provider<ManagementCloud> provideCloudManager$cloud_plugin_releaseProvider;

    private MembersInjector<ManagementCloudFactory> managementCloudFactoryMembersInjector;
    private Provider<Gson> provideGson$cloud_plugin_releaseProvider;
    private Provider<CharsetEncoder> provideAsciiEncoder$cloud_plugin_releaseProvider;
    private Provider<CloudUserAgentProvider> provideUserAgentProvider$cloud_plugin_releaseProvider;

    private Provider<UserAgentHeaderInterceptor> userAgentHeaderInterceptorProvider;

    /**
     * Reached only from Builder.build(), which has already checked that the module is non-null, so
     * every factory below receives a real module.
     */
    private DaggerManagementCloudComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Assignment order matters: each factory receives the current value of the fields it depends
     * on, so moving a line above the providers it reads would hand a null provider to its factory.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {

        // DoubleCheck caches the first value produced, so one Gson instance is shared by every
        // consumer of this component.
        this.provideGson$cloud_plugin_releaseProvider =
                DoubleCheck.provider(
                        ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory.create(
                                builder.managementCloudModule, GsonFactory_Factory.create()));

        this.provideAsciiEncoder$cloud_plugin_releaseProvider =
                DoubleCheck.provider(
                        ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory.create(
                                builder.managementCloudModule));

        this.provideUserAgentProvider$cloud_plugin_releaseProvider =
                DoubleCheck.provider(ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory
                        .create(builder.managementCloudModule, provideAsciiEncoder$cloud_plugin_releaseProvider));

        // Not wrapped in DoubleCheck, so this component does not cache the interceptor; only the
        // user agent provider it reads is shared.
        this.userAgentHeaderInterceptorProvider =
                UserAgentHeaderInterceptor_Factory.create(provideUserAgentProvider$cloud_plugin_releaseProvider);

        this.provideApplicationContext$cloud_plugin_releaseProvider =
                DoubleCheck.provider(ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory
                        .create(builder.managementCloudModule));

        this.provideSharedPreferencesProvider$cloud_plugin_releaseProvider =
                DoubleCheck.provider(
                        ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory
                                .create(builder.managementCloudModule,
                                        provideApplicationContext$cloud_plugin_releaseProvider));

        this.provideCloudCredentials$cloud_plugin_releaseProvider =
                DoubleCheck.provider(
                        ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory
                                .create(builder.managementCloudModule));

        // Depends on the shared-preferences provider and the credentials, so both must be assigned
        // above this line.
        this.authorizationHeaderInterceptorProvider =
                AuthorizationHeaderInterceptor_Factory.create(
                        provideSharedPreferencesProvider$cloud_plugin_releaseProvider,
                        provideCloudCredentials$cloud_plugin_releaseProvider);

        // Combines Gson with the content-type, user-agent and authorization interceptors; the
        // content-type factory needs no dependencies from this component.
        this.cloudApiFactoryProvider =
                CloudApiFactory_Factory.create(
                        provideGson$cloud_plugin_releaseProvider,
                        ContentTypeHeaderInterceptor_Factory.create(),
                        userAgentHeaderInterceptorProvider,
                        authorizationHeaderInterceptorProvider);

        this.provideCloudRestApi$cloud_plugin_releaseProvider =
                DoubleCheck.provider(
                        ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory.create(
                                builder.managementCloudModule, cloudApiFactoryProvider));

        // Cached, so every ManagementCloudFactory injected by the same component receives the same
        // ManagementCloud instance.
        this.provideCloudManager$cloud_plugin_releaseProvider =
                DoubleCheck.provider(ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory
                        .create(builder.managementCloudModule,
                                provideCloudRestApi$cloud_plugin_releaseProvider));

        this.managementCloudFactoryMembersInjector =
                ManagementCloudFactory_MembersInjector.create(provideCloudManager$cloud_plugin_releaseProvider);
    }

    @Override
    public void inject(ManagementCloudFactory factory) {
        // Sets the factory's injectable members from the cached cloud-manager provider; calling it
        // twice on one factory sets the same instance again.
        managementCloudFactoryMembersInjector.injectMembers(factory);
    }

    public static final class Builder {
        private ManagementCloudModule managementCloudModule;

        private Builder() {
        }

        /**
         * Throws IllegalStateException, naming the module class, if managementCloudModule() was
         * never called; each call builds a fresh component with its own cached instances.
         */
        public ManagementCloudComponent build() {
            if (managementCloudModule == null) {
                throw new IllegalStateException(
                        ManagementCloudModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerManagementCloudComponent(this);
        }

        public Builder managementCloudModule(ManagementCloudModule managementCloudModule) {
            // A null argument fails here with an exception rather than at build time; a second
            // call replaces the earlier module.
            this.managementCloudModule = Preconditions.checkNotNull(managementCloudModule);
            return this;
        }
    }
}
