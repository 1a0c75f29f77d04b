package com.smaato.sdk.adapters.admob.nativead;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob.nativead";
  @Deprecated
  public static final String APPLICATION_ID = "com.smaato.sdk.adapters.admob.nativead";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 21005002;
  public static final String VERSION_NAME = "21.5.2";
  // Field from build type: release
  public static final boolean DEBUG = false;
}
