package com.smaato.sdk.adapters.admob.nativead;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob.nativead";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 21005007;
  public static final String VERSION_NAME = "21.5.7";
}
