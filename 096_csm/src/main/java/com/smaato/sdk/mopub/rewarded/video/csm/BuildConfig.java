package com.smaato.sdk.mopub.rewarded.video.csm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.smaato.sdk.mopub.rewarded.video.csm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 21005002;
  public static final String VERSION_NAME = "21.5.2";
  public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.mopub.rewarded.video.csm";
}
