/*
 * Supplies a SharedPreferencesProvider by taking a Context from its provider and passing it to the
 * module's provideSharedPreferencesProvider$cloud_plugin_release. The Context is resolved at each
 * get() rather than at construction, so the module runs only when a SharedPreferencesProvider is
 * requested, such as by AuthorizationHeaderInterceptor_Factory.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import android.content.Context;
import com.estimote.cloud_plugin.common.SharedPreferencesProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory implements Factory<SharedPreferencesProvider> {
  private final ProximityCloudModule module;

  private final Provider<Context> contextProvider;

  public ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(ProximityCloudModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferencesProvider get() {
    return module.provideSharedPreferencesProvider$cloud_plugin_release(contextProvider.get());
  }

  public static Factory<SharedPreferencesProvider> create(ProximityCloudModule module, Provider<Context> contextProvider) {
    return new ProximityCloudModule_ProvideSharedPreferencesProvider$cloud_plugin_releaseFactory(module, contextProvider);
  }
}
