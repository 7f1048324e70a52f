/*
 * Produces the ManagementCloud binding: get() first fetches a ManagementCloudRestApi from its
 * provider, then passes it to the module's provideCloudManager$cloud_plugin_release and returns
 * that result. The REST API is requested on every get() rather than at construction, so the module
 * method receives whatever instance the provider yields at that time, and nothing here is cached
 * between calls.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.management.internal.rest.ManagementCloudRestApi;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory implements Factory<ManagementCloud> {
  private final ManagementCloudModule module;

  private final Provider<ManagementCloudRestApi> restApiManagementProvider;

  public ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<ManagementCloudRestApi> restApiManagementProvider) {
    this.module = module;
    this.restApiManagementProvider = restApiManagementProvider;
  }

  @Override
  public ManagementCloud get() {
    return module.provideCloudManager$cloud_plugin_release(restApiManagementProvider.get());
  }

  public static Factory<ManagementCloud> create(ManagementCloudModule module, Provider<ManagementCloudRestApi> restApiManagementProvider) {
    return new ManagementCloudModule_ProvideCloudManager$cloud_plugin_releaseFactory(module, restApiManagementProvider);
  }
}
