/*
 * Supplies the CloudCredentials binding by delegating each get() to the module's
 * provideCloudCredentials$cloud_plugin_release. The module is fixed at construction and no other
 * dependency is needed, so the credentials are whatever that module method returns when called,
 * passed through unchanged.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import dagger.internal.Factory;

public final class ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory implements Factory<CloudCredentials> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(ManagementCloudModule module) {
    this.module = module;
  }

  @Override
  public CloudCredentials get() {
    return module.provideCloudCredentials$cloud_plugin_release();
  }

  public static Factory<CloudCredentials> create(ManagementCloudModule module) {
    return new ManagementCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(module);
  }
}
