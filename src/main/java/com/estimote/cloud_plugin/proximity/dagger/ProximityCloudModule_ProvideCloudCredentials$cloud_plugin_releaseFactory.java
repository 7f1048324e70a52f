/*
 * Supplies the CloudCredentials binding by forwarding each get() to the module's
 * provideCloudCredentials$cloud_plugin_release. The module is fixed at construction and nothing
 * else is needed, so the credentials are exactly what that method returns when called.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import dagger.internal.Factory;

public final class ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory implements Factory<CloudCredentials> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CloudCredentials get() {
    return module.provideCloudCredentials$cloud_plugin_release();
  }

  public static Factory<CloudCredentials> create(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideCloudCredentials$cloud_plugin_releaseFactory(module);
  }
}
