/*
 * Supplies a CharsetEncoder by calling the held module's provideAsciiEncoder$cloud_plugin_release
 * on every get(), with no other inputs. Whether one encoder is reused across calls depends on that
 * module method or on component scoping, not on this class.
 */
package com.estimote.cloud_plugin.proximity.dagger;

import dagger.internal.Factory;
import java.nio.charset.CharsetEncoder;

public final class ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory implements Factory<CharsetEncoder> {
  private final ProximityCloudModule module;

  public ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(ProximityCloudModule module) {
    this.module = module;
  }

  @Override
  public CharsetEncoder get() {
    return module.provideAsciiEncoder$cloud_plugin_release();
  }

  public static Factory<CharsetEncoder> create(ProximityCloudModule module) {
    return new ProximityCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(module);
  }
}
