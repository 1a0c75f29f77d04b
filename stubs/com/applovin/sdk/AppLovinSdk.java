// Stand-in for the AppLovin MAX SDK (an outside ad service, not rebuilt here): only the members that the adapter calls.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    public static final String VERSION = "11.11.3";
    public static final int VERSION_CODE = 11110300;

    private final Context applicationContext;

    private AppLovinSdk(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk(context.getApplicationContext());
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
