/*
 * Supplies a CharsetEncoder binding by calling provideAsciiEncoder$cloud_plugin_release on the
 * held module each time get() runs, with no other inputs. Any reuse of one encoder across calls
 * depends on the module method or on the component's scoping, not on this class.
 */
package com.estimote.cloud_plugin.management.internal.dagger;

import dagger.internal.Factory;
import java.nio.charset.CharsetEncoder;

public final class ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory implements Factory<CharsetEncoder> {
  private final ManagementCloudModule module;

  public ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(ManagementCloudModule module) {
    this.module = module;
  }

  @Override
  public CharsetEncoder get() {
    return module.provideAsciiEncoder$cloud_plugin_release();
  }

  public static Factory<CharsetEncoder> create(ManagementCloudModule module) {
    return new ManagementCloudModule_ProvideAsciiEncoder$cloud_plugin_releaseFactory(module);
  }
}
