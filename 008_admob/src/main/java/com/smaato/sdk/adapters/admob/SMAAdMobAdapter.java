/*
 * Connects the Google Mobile Ads mediation framework to the ad SDK. It reports initialization as
 * done at once and exposes a fixed adapter version of 1.0.0. The SDK version is parsed from the
 * build's version name. Subclasses get helpers to read the ad space ID and the version string, and
 * static teardown is handed to DestroyActionsList.
 */
package com.smaato.sdk.adapters.admob;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.smaato.sdk.core.util.TextUtils;

import java.util.List;

/**
 * SmaatoSDK adapter for AdMob Mediation SDK.
 */
public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    /**
     * Computed once at class load; a malformed version name yields 0.0.0 rather than failing class
     * initialization.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            final String adapterVersionName = BuildConfig.VERSION_NAME;
            // For "21.8.4" this gives 21, 8 and 4; fewer than three parts or a non-numeric part
            // throws and falls through to the catch.
            final String[] split = adapterVersionName.split("\\.");
            return new VersionInfo(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurations) {
        // Success is reported without reading the configurations, so no setup happens here.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return ADAPTER_VERSION;
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration configuration) {
        final String s = configuration.getServerParameters().getString("parameter");
        // The "parameter" server value is parsed as a query string and its adSpaceId entry is
        // returned, which may be null.
        final String adSpaceId = (String) TextUtils.parseQueryToCaseInsensitiveMap(s).get("adSpaceId");
        return adSpaceId;
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
