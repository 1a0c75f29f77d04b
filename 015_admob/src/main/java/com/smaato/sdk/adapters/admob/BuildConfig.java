package com.smaato.sdk.adapters.admob;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "22.0.2";
}
