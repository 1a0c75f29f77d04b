package com.smaato.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk";
  public static final int VERSION_CODE = 21006000;
  public static final String VERSION_NAME = "21.6.0";
}
