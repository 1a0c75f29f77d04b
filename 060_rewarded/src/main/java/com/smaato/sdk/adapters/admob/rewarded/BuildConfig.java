package com.smaato.sdk.adapters.admob.rewarded;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob.rewarded";
  @Deprecated
  public static final String APPLICATION_ID = "com.smaato.sdk.adapters.admob.rewarded";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 21005002;
  public static final String VERSION_NAME = "21.5.2";
}
