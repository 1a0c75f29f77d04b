package com.smaato.sdk.mopub.interstitial.csm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.mopub.interstitial.csm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21005007;
  public static final String VERSION_NAME = "21.5.7";
}
