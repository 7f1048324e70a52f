/*
 * Builds the ManagementCloudRestApi binding by pulling a CloudApiFactory from its provider and
 * handing it to the module's provideCloudRestApi$cloud_plugin_release. Both the module and the
 * provider are fixed at construction; each get() repeats the lookup and the module call, so a
 * fresh CloudApiFactory reaches the module unless the provider behind it is scoped.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.common.CloudApiFactory;
import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory implements Factory<ManagementCloudRestApi> {
  private final ManagementCloudModule module;

  private final Provider<CloudApiFactory> cloudApiFactoryProvider;

  public ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    this.module = module;
    this.cloudApiFactoryProvider = cloudApiFactoryProvider;
  }

  @Override
  public ManagementCloudRestApi get() {
    return module.provideCloudRestApi$cloud_plugin_release(cloudApiFactoryProvider.get());
  }

  public static Factory<ManagementCloudRestApi> create(ManagementCloudModule module, Provider<CloudApiFactory> cloudApiFactoryProvider) {
    return new ManagementCloudModule_ProvideCloudRestApi$cloud_plugin_releaseFactory(module, cloudApiFactoryProvider);
  }
}
