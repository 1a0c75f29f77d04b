package com.smaato.sdk.admob.interstitial.csm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.admob.interstitial.csm";
  public static final String BUILD_TYPE = "release";
}
