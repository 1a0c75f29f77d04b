package com.smaato.sdk.adapters.admob.banner;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob.banner";
  public static final String BUILD_TYPE = "release";
}
