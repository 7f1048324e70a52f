/*
 * Assembles a CloudApiFactory from a Gson instance and three header interceptors for content type,
 * user agent and authorization, each taken from its own provider. The providers are stored once at
 * construction and queried on every get(), so each call yields a new CloudApiFactory whose
 * dependencies are as fresh or as shared as their providers make them.
 */
package com.estimote.cloud_plugin.common;

import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CloudApiFactory_Factory implements Factory<CloudApiFactory> {
  private final Provider<Gson> gsonProvider;

  private final Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider;

  private final Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider;

  private final Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider;

  public CloudApiFactory_Factory(Provider<Gson> gsonProvider, Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider, Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider, Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider) {
    this.gsonProvider = gsonProvider;
    this.contentTypeHeaderProvider = contentTypeHeaderProvider;
    this.userAgentHeaderProvider = userAgentHeaderProvider;
    this.authorizationHeaderProvider = authorizationHeaderProvider;
  }

  @Override
  public CloudApiFactory get() {
    // Arguments go in constructor order: Gson, then the content-type, user-agent and authorization
    // interceptors.
    return new CloudApiFactory(gsonProvider.get(), contentTypeHeaderProvider.get(), userAgentHeaderProvider.get(), authorizationHeaderProvider.get());
  }

  public static Factory<CloudApiFactory> create(Provider<Gson> gsonProvider, Provider<ContentTypeHeaderInterceptor> contentTypeHeaderProvider, Provider<UserAgentHeaderInterceptor> userAgentHeaderProvider, Provider<AuthorizationHeaderInterceptor> authorizationHeaderProvider) {
    return new CloudApiFactory_Factory(gsonProvider, contentTypeHeaderProvider, userAgentHeaderProvider, authorizationHeaderProvider);
  }
}
