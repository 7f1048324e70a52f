/*
 * Produces the ProximityCloud binding: get() first asks its provider for a ProximityCloudRestApi,
 * then passes it to the module's provideProximityCloud$cloud_plugin_release and returns the
 * result. The REST API is fetched on each call instead of once at construction, so the module
 * method receives whatever instance the provider yields at that time, and nothing is cached here.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.cloud_plugin.proximity.rest.ProximityCloudRestApi;
import com.estimote.internal_plugins_api.cloud.proximity.ProximityCloud;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory implements Factory<ProximityCloud> {
  private final ProximityCloudModule module;

  private final Provider<ProximityCloudRestApi> proximityCloudRestApiProvider;

  public ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(ProximityCloudModule module, Provider<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    this.module = module;
    this.proximityCloudRestApiProvider = proximityCloudRestApiProvider;
  }

  @Override
  public ProximityCloud get() {
    return module.provideProximityCloud$cloud_plugin_release(proximityCloudRestApiProvider.get());
  }

  public static Factory<ProximityCloud> create(ProximityCloudModule module, Provider<ProximityCloudRestApi> proximityCloudRestApiProvider) {
    return new ProximityCloudModule_ProvideProximityCloud$cloud_plugin_releaseFactory(module, proximityCloudRestApiProvider);
  }
}
