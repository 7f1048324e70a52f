/*
 * Builds the object graph that supplies a ProximityCloud to an EstimoteProximityCloudFactory,
 * using Dagger providers wired from a single ProximityCloudModule. A caller obtains a Builder,
 * sets the module, calls build, and then calls inject on a factory. Construction runs initialize
 * once, and that method chains the providers so that later ones depend on earlier ones. A request
 * flows from the factory's injected ProximityCloud to the REST API, then to CloudApiFactory, and
 * finally to its Gson and header interceptors.
 */
package com.estimote.cloud_plugin.proximity.dagger;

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
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory;
import com.estimote.cloud_plugin.proximity.EstimoteProximityCloudFactory_MembersInjector;
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.nio.charset.CharsetEncoder;

import javax.inject.Provider;

public final class DaggerProximityCloudComponent implements ProximityCloudComponent {
  private Provider<AuthorizationHeaderInterceptor> authorizationHeaderInterceptorProvider;

  private Provider<CloudApiFactory> cloudApiFactoryProvider;

  private MembersInjector<EstimoteProximityCloudFactory> estimoteProximityCloudFactoryMembersInjector;

  private Provider<Context> provideApplicationContext$cloud_plugin_releaseProvider;

  private Provider<CharsetEncoder> provideAsciiEncoder$cloud_plugin_releaseProvider;

  private Provider<CloudCredentials> provideCloudCredentials$cloud_plugin_releaseProvider;

  private Provider<ProximityCloudRestApi> provideCloudRestApi$cloud_plugin_releaseProvider;

  private Provider<Gson> provideGson$cloud_plugin_releaseProvider;

  private Provider<ProximityCloud> provideProximityCloud$cloud_plugin_releaseProvider;

  private Provider<SharedPreferencesProvider> provideSharedPreferencesProvider$cloud_plugin_releaseProvider;

  private Provider<CloudUserAgentProvider> provideUserAgentProvider$cloud_plugin_releaseProvider;

  private Provider<UserAgentHeaderInterceptor> userAgentHeaderInterceptorProvider;

  /**
   * Reached only through Builder.build, which has already rejected a missing module, so initialize
   * can pass builder.proximityCloudModule to every module factory.
   */
  private DaggerProximityCloudComponent(Builder builder) {  initialize(builder);}

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Statements run in dependency order: each provider field must be assigned before it is passed
    // to a later factory, or that factory would capture null. DoubleCheck wraps a provider so its
    // value is created on the first get and reused afterwards.
    this.provideGson$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory.create(builder.proximityCloudModule, GsonFactory_Factory.create()));
    this.provideAsciiEncoder$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory.create(builder.proximityCloudModule));
    this.provideUserAgentProvider$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory.create(builder.proximityCloudModule, provideAsciiEncoder$cloud_plugin_releaseProvider));
    // Not wrapped in DoubleCheck, so each get builds a new interceptor, although the user-agent
    // provider it reads is shared.
    this.userAgentHeaderInterceptorProvider = UserAgentHeaderInterceptor_Factory.create(provideUserAgentProvider$cloud_plugin_releaseProvider);
    this.provideApplicationContext$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory.create(builder.proximityCloudModule));
    // Shared preferences come from the cached application context, so both are created at most
    // once per component.
    this.provideSharedPreferencesProvider$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory.create(builder.proximityCloudModule, provideApplicationContext$cloud_plugin_releaseProvider));
    this.provideCloudCredentials$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory.create(builder.proximityCloudModule));
    // The authorization interceptor combines stored preferences with the module's credentials.
    // Like the user-agent interceptor, a new one is made on each get.
    this.authorizationHeaderInterceptorProvider = AuthorizationHeaderInterceptor_Factory.create(provideSharedPreferencesProvider$cloud_plugin_releaseProvider, provideCloudCredentials$cloud_plugin_releaseProvider);
    // CloudApiFactory receives Gson plus three interceptors: a content-type interceptor made on
    // the spot, the user-agent interceptor and the authorization interceptor.
    this.cloudApiFactoryProvider = CloudApiFactory_Factory.create(provideGson$cloud_plugin_releaseProvider, ContentTypeHeaderInterceptor_Factory.create(), userAgentHeaderInterceptorProvider, authorizationHeaderInterceptorProvider);
    // Because this provider is cached, CloudApiFactory is requested only when the REST API is
    // first needed, and then only once.
    this.provideCloudRestApi$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory.create(builder.proximityCloudModule, cloudApiFactoryProvider));
    this.provideProximityCloud$cloud_plugin_releaseProvider = DoubleCheck.provider(ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory.create(builder.proximityCloudModule, provideCloudRestApi$cloud_plugin_releaseProvider));
    // The members injector holds the cached ProximityCloud provider, so every factory injected by
    // this component receives the same ProximityCloud instance.
    this.estimoteProximityCloudFactoryMembersInjector = EstimoteProximityCloudFactory_MembersInjector.create(provideProximityCloud$cloud_plugin_releaseProvider);
  }

  @Override
  public void inject(EstimoteProximityCloudFactory factory) {
    // Fills the factory's injected members. Nothing is created until this call first asks the
    // ProximityCloud provider.
    estimoteProximityCloudFactoryMembersInjector.injectMembers(factory);
  }

  public static final class Builder {
    private ProximityCloudModule proximityCloudModule;

    private Builder() {
    }

    public ProximityCloudComponent build() {
      if (proximityCloudModule == null) {
        // Without a module there is nothing to source credentials, context or the REST API from,
        // so build fails instead of constructing a partial graph.
        throw new IllegalStateException(ProximityCloudModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerProximityCloudComponent(this);
    }

    public Builder proximityCloudModule(ProximityCloudModule proximityCloudModule) {
      // A null module is rejected here with an exception, so build only has to check for the unset
      // case.
      this.proximityCloudModule = Preconditions.checkNotNull(proximityCloudModule);
      return this;
    }
  }
}
