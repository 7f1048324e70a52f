/*
 * Builds the ProximityCloudRestApi binding by getting a CloudApiFactory from its provider and
 * passing it to the module's provideCloudRestApi$cloud_plugin_release. The lookup and the module
 * call are repeated on every get(), so unless the provider is scoped each call hands the module a
 * newly built CloudApiFactory and its interceptors.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory implements Factory<ProximityCloudRestApi> {
  private final ProximityCloudModule module;

  private final Provider<CloudApiFactory> cloudApiFactoryProvider;

  public ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(ProximityCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    this.module = module;
    this.cloudApiFactoryProvider = cloudApiFactoryProvider;
  }

  @Override
  public ProximityCloudRestApi get() {
    return module.provideCloudRestApi$cloud_plugin_release(cloudApiFactoryProvider.get());
  }

  public static Factory<ProximityCloudRestApi> create(ProximityCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    return new ProximityCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(module, cloudApiFactoryProvider);
  }
}
