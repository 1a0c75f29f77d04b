/*
 * Plugs the ad SDK into the Google Mobile Ads mediation framework as an Adapter. It reports
 * initialization success without doing any work, reports a fixed adapter version and an SDK
 * version parsed from the build's version name, and gives subclasses a helper for reading the ad
 * space id from server parameters. The static onDestroy hands teardown to DestroyActionsList.
 */
package com.smaato.sdk.adapters.admob;

import android.content.Context;
import android.os.Bundle;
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

public class SMAAdMobAdapter extends Adapter {
    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    /**
     * Parsed once at class load, so "21.7.3" yields major 21, minor 7 and micro 3.
     */
    private static final VersionInfo SDK_VERSION = SMAAdMobAdapter.createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    /**
     * Static, so it runs the shared destroy actions without needing an adapter instance.
     */
    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            String[] versions = BuildConfig.VERSION_NAME.split("\\.");
            int major = Integer.parseInt(versions[0]);
            int minor = Integer.parseInt(versions[1]);
            int micro = Integer.parseInt(versions[2]);
            return new VersionInfo(major, minor, micro);
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> list) {
        // Reports success at once, without reading the context or the configurations.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    @NonNull
    public VersionInfo getVersionInfo() {
        return ADAPTER_VERSION;
    }

    @Override
    @NonNull
    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        Bundle bundle = mediationAdConfiguration.getServerParameters();
        // The "parameter" server string is parsed as a query string with case-insensitive keys, so
        // "adspaceid=123" gives "123"; the result may be null.
        return TextUtils.parseQueryToCaseInsensitiveMap(bundle.getString("parameter")).get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        // Unlike getVersionInfo, which reports 1.0.0, this returns the full build version string.
        return BuildConfig.VERSION_NAME;
    }
}
