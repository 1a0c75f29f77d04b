package com.smaato.sdk.admob.banner.csm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.admob.banner.csm";
    public static final String BUILD_TYPE = "release";
}
