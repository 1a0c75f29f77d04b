package com.smaato.sdk.adapters.admob;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.adapters.admob";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "23.2.2";
}
