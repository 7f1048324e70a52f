/*
 * Creates a new UserAgentHeaderInterceptor on each get(), handing it the CloudUserAgentProvider
 * that the stored provider returns at that moment. create() is a static shortcut for the
 * constructor, and nothing is cached here, so any sharing of the user-agent provider comes from
 * how that provider is scoped.
 */
package com.estimote.cloud_plugin.common;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class UserAgentHeaderInterceptor_Factory implements Factory<UserAgentHeaderInterceptor> {
  private final Provider<CloudUserAgentProvider> userAgentProviderProvider;

  public UserAgentHeaderInterceptor_Factory(Provider<CloudUserAgentProvider> userAgentProviderProvider) {
    this.userAgentProviderProvider = userAgentProviderProvider;
  }

  @Override
  public UserAgentHeaderInterceptor get() {
    return new UserAgentHeaderInterceptor(userAgentProviderProvider.get());
  }

  public static Factory<UserAgentHeaderInterceptor> create(Provider<CloudUserAgentProvider> userAgentProviderProvider) {
    return new UserAgentHeaderInterceptor_Factory(userAgentProviderProvider);
  }
}
