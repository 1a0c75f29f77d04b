/*
 * Google Mobile Ads mediation adapter that reports initialization as succeeded without doing any
 * setup and exposes two versions: a fixed adapter version and an SDK version parsed once from the
 * build's version name. Subclasses get helpers for the ad space id and the raw version string, and
 * the static onDestroy hands cleanup to DestroyActionsList.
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

public class SMAAdMobAdapter extends Adapter {
    /**
     * TAG must stay declared above SDK_VERSION, because static fields initialize in order and
     * createVersionInfo may log with it.
     */
    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    /**
     * Parsed once at class load, so "22.0.2" becomes 22, 0, 2.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            final String[] splits = BuildConfig.VERSION_NAME.split("\\.");
            return new VersionInfo(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]), Integer.parseInt(splits[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
        }
        return new VersionInfo(0, 0, 0);
    }

    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        // Treats the "parameter" server string as a query string with case-insensitive keys, so
        // "adspaceid=123" still yields "123".
        return TextUtils.parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString("parameter")).get("adSpaceId");
    }

    /**
     * Reports the adapter initialization as succeeded.
     *
     * @param context                  Context
     * @param initializationCompleteCb Callback to notify adapter initialization completed
     * @param list                     List of configurations of type MediationConfiguration
     */
    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCb, @NonNull List<MediationConfiguration> list) {
        // Reports success right away, whatever the context or configuration list holds.
        initializationCompleteCb.onInitializationSucceeded();
    }

    /**
     * Returns a {@link VersionInfo} object for the adapter's version.
     */
    @Override
    @NonNull
    public VersionInfo getVersionInfo() {
        return ADAPTER_VERSION;
    }

    /**
     * Returns a {@link VersionInfo} object for the Smaato SDK version.
     */
    @Override
    @NonNull
    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }
}
