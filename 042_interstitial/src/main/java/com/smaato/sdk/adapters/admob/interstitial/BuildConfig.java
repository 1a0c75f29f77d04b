package com.smaato.sdk.adapters.admob.interstitial;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob.interstitial";
    public static final String BUILD_TYPE = "release";
    public static final String ADMOB_VERSION_NAME = "20.3.0";
}
