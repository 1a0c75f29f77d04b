package com.smaato.sdk.mopub.rewarded.video.csm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.mopub.rewarded.video.csm";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21005008;
  public static final String VERSION_NAME = "21.5.8";
}
