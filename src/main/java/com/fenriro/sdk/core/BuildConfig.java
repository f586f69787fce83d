package com.fenriro.sdk.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.fenriro.sdk.core";
  public static final String BUILD_TYPE = "release";
  // Fields from the variant
  public static final int MIN_SDK_VERSION = 22;
  public static final String FENRIRO_SDK_VERSION ="1.9.1";
}
