/*
 * Single-instance enum factory: create() returns INSTANCE, and each get() builds a new
 * ContentTypeHeaderInterceptor with no dependencies.
 */
package com.estimote.cloud_plugin.common;

import dagger.internal.Factory;

public enum ContentTypeHeaderInterceptor_Factory implements Factory<ContentTypeHeaderInterceptor> {
  INSTANCE;

  @Override
  public ContentTypeHeaderInterceptor get() {
    return new ContentTypeHeaderInterceptor();
  }

  public static Factory<ContentTypeHeaderInterceptor> create() {
    return INSTANCE;
  }
}
