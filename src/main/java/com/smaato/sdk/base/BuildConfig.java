package com.smaato.sdk.base;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 21005003;
    public static final String VERSION_NAME = "21.5.3";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.base";
}
