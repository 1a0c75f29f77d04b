package com.smaato.sdk.facebook.interstitial.csm;

/**
 * Fields from the default config.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.facebook.interstitial.csm";
  public static final String BUILD_TYPE = "release";
}
