/*
 * Builds a new AuthorizationHeaderInterceptor on each get() call, pulling a
 * SharedPreferencesProvider and CloudCredentials from the two providers stored at construction.
 * The providers are asked only inside get(), so their own scoping decides whether interceptors
 * share those dependencies.
 */
package com.estimote.cloud_plugin.common;

import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuthorizationHeaderInterceptor_Factory implements Factory<AuthorizationHeaderInterceptor> {
  private final Provider<SharedPreferencesProvider> sharedPreferencesProviderProvider;

  private final Provider<CloudCredentials> cloudCredentialsProvider;

  public AuthorizationHeaderInterceptor_Factory(Provider<SharedPreferencesProvider> sharedPreferencesProviderProvider, Provider<CloudCredentials> cloudCredentialsProvider) {
    this.sharedPreferencesProviderProvider = sharedPreferencesProviderProvider;
    this.cloudCredentialsProvider = cloudCredentialsProvider;
  }

  @Override
  public AuthorizationHeaderInterceptor get() {
    // Arguments follow the interceptor's constructor order: the preferences provider first, the
    // credentials second.
    return new AuthorizationHeaderInterceptor(sharedPreferencesProviderProvider.get(), cloudCredentialsProvider.get());
  }

  public static Factory<AuthorizationHeaderInterceptor> create(Provider<SharedPreferencesProvider> sharedPreferencesProviderProvider, Provider<CloudCredentials> cloudCredentialsProvider) {
    return new AuthorizationHeaderInterceptor_Factory(sharedPreferencesProviderProvider, cloudCredentialsProvider);
  }
}
