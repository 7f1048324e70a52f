/*
 * Exposes a Context binding by delegating get() to the module's
 * provideApplicationContext$cloud_plugin_release on the module passed in at construction. It has
 * no provider dependencies of its own, and whatever the module method returns is passed through
 * unchanged on every call.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import android.content.Context;
import dagger.internal.Factory;

public final class ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory implements Factory<Context> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(ManagementCloudModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return module.provideApplicationContext$cloud_plugin_release();
  }

  public static Factory<Context> create(ManagementCloudModule module) {
    return new ManagementCloudModule_ProvideApplicationContext$cloud_plugin_releaseFactory(module);
  }
}
