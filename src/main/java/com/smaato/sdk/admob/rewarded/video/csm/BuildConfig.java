package com.smaato.sdk.admob.rewarded.video.csm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.admob.rewarded.video.csm";
    public static final String BUILD_TYPE = "release";
}
