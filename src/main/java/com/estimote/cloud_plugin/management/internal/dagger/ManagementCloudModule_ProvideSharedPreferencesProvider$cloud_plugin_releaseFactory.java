/*
 * Supplies a SharedPreferencesProvider by taking a Context from its provider and passing it to the
 * module's provideSharedPreferencesProvider$cloud_plugin_release. The Context is resolved at each
 * get() rather than at construction, so the module is called only when a SharedPreferencesProvider
 * is actually requested, such as by AuthorizationHeaderInterceptor_Factory.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import android.content.Context;
import com.estimote.cloud_plugin.common.SharedPreferencesProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory implements Factory<SharedPreferencesProvider> {
  private final ManagementCloudModule module;

  private final Provider<Context> contextProvider;

  public ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesProvider get() {
    return module.provideSharedPreferencesProvider$cloud_plugin_release(contextProvider.get());
  }

  public static Factory<SharedPreferencesProvider> create(ManagementCloudModule module, Provider<Context> contextProvider) {
    return new ManagementCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(module, contextProvider);
  }
}
