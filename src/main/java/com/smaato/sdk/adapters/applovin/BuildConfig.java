package com.smaato.sdk.adapters.applovin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.applovin";
  public static final String BUILD_TYPE = "release";

	public static final String APPLOVIN_SDK_VERSION = "11.11.3";
}
