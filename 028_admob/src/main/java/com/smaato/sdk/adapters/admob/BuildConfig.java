package com.smaato.sdk.adapters.admob;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final java.lang.String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob";
  public static final java.lang.String BUILD_TYPE = "release";
  public static final java.lang.String VERSION_NAME = "21.6.6";
}
