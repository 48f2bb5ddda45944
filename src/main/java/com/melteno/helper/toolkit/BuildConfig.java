package com.melteno.helper.toolkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.melteno.helper.toolkit";
  public static final String BUILD_TYPE = "release";
  public static final String HELPER_VERSION = "4.1.4.0";
}
