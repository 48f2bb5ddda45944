package com.melteno.helper.taichi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melteno.helper.taichi";
  public static final String BUILD_TYPE = "release";
  public static final String HELPER_VERSION = "1.0.1.0";
}
