/*
 * Exposes a Context binding for the proximity graph by forwarding each get() to the module's
 * provideApplicationContext$cloud_plugin_release. It takes no providers, so the module given at
 * construction is its only input and its result is returned unchanged.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import android.content.Context;
import dagger.internal.Factory;

public final class ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory implements Factory<Context> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return module.provideApplicationContext$cloud_plugin_release();
  }

  public static Factory<Context> create(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(module);
  }
}
