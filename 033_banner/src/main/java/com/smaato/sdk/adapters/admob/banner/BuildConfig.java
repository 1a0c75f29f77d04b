package com.smaato.sdk.adapters.admob.banner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob.banner";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "21.5.8";
  public static final int VERSION_CODE = 21_005_008;
}
