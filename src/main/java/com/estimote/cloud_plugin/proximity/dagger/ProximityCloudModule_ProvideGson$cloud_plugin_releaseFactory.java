/*
 * Supplies the Gson binding: get() obtains a GsonFactory from its provider and hands it to the
 * module's provideGson$cloud_plugin_release, returning the Gson it builds. The GsonFactory is
 * fetched on each call, so it is new every time unless the provider is scoped.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.cloud_plugin.common.GsonFactory;
import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory implements Factory<Gson> {
  private final ProximityCloudModule module;

  private final Provider<GsonFactory> gsonFactoryProvider;

  public ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(ProximityCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    this.module = module;
    this.gsonFactoryProvider = gsonFactoryProvider;
  }

  @Override
  public Gson get() {
    return module.provideGson$cloud_plugin_release(gsonFactoryProvider.get());
  }

  public static Factory<Gson> create(ProximityCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    return new ProximityCloudModule_ProvideGson$cloud_plugin_releaseFactory(module, gsonFactoryProvider);
  }
}
