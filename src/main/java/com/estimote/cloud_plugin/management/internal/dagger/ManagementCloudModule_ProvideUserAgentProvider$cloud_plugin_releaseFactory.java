/*
 * Supplies a CloudUserAgentProvider by fetching a CharsetEncoder from its provider and passing it
 * to the module's provideUserAgentProvider$cloud_plugin_release. The encoder is resolved lazily on
 * each get(); the resulting CloudUserAgentProvider is the type UserAgentHeaderInterceptor_Factory
 * requests when it builds its interceptor.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import com.estimote.cloud_plugin.common.CloudUserAgentProvider;
import dagger.internal.Factory;
import java.nio.charset.CharsetEncoder;
import javax.inject.Provider;

public final class ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory implements Factory<CloudUserAgentProvider> {
  private final ManagementCloudModule module;

  private final Provider<CharsetEncoder> asciiEncoderProvider;

  public ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(ManagementCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {
    this.module = module;
    this.asciiEncoderProvider = asciiEncoderProvider;
  }

  @Override
  public CloudUserAgentProvider get() {
    return module.provideUserAgentProvider$cloud_plugin_release(asciiEncoderProvider.get());
  }

  public static Factory<CloudUserAgentProvider> create(ManagementCloudModule module, Provider<CharsetEncoder> asciiEncoderProvider) {
    return new ManagementCloudModule_ProvideUserAgentProvider$cloud_plugin_releaseFactory(module, asciiEncoderProvider);
  }
}
