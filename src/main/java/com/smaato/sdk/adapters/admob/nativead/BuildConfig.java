package com.smaato.sdk.adapters.admob.nativead;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob.nativead";
  public static final String BUILD_TYPE = "release";
  public static final String ADMOB_VERSION_NAME = "25.4.0";
}
