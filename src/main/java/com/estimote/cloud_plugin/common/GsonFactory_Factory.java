/*
 * Single-instance enum factory; create() returns INSTANCE, and every get() constructs a new
 * GsonFactory.
 */
package com.estimote.cloud_plugin.common;

import dagger.internal.Factory;

public enum GsonFactory_Factory implements Factory<GsonFactory> {
  INSTANCE;

  @Override
  public GsonFactory get() {
    return new GsonFactory();
  }

  public static Factory<GsonFactory> create() {
    return INSTANCE;
  }
}
