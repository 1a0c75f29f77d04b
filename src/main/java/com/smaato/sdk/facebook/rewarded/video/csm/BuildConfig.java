package com.smaato.sdk.facebook.rewarded.video.csm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.smaato.sdk.facebook.rewarded.video.csm";
    public static final String BUILD_TYPE = "release";
}
