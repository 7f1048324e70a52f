/*
 * Supplies the Gson binding: get() asks its provider for a GsonFactory and passes it to the
 * module's provideGson$cloud_plugin_release, returning the resulting Gson. The GsonFactory is
 * obtained from the provider on each call, so a new one is built every time unless that provider
 * is scoped.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.common.GsonFactory;
import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory implements Factory<Gson> {
  private final ManagementCloudModule module;

  private final Provider<GsonFactory> gsonFactoryProvider;

  public ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    this.module = module;
    this.gsonFactoryProvider = gsonFactoryProvider;
  }

  @Override
  public Gson get() {
    return module.provideGson$cloud_plugin_release(gsonFactoryProvider.get());
  }

  public static Factory<Gson> create(ManagementCloudModule module, Provider<GsonFactory> gsonFactoryProvider) {
    return new ManagementCloudModule_ProvideGson$cloud_plugin_releaseFactory(module, gsonFactoryProvider);
  }
}
