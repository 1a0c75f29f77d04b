/*
 * Mediation adapter for the Google Mobile Ads framework that reports fixed adapter and SDK
 * versions and completes initialization at once. It gives subclasses helpers to read the ad-space
 * id from server parameters and the version string, and its static onDestroy runs and clears every
 * callback gathered in DestroyActionsList.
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

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            // Splits the version name on dots, so "21.8.5" yields 21, 8, 5; fewer than three parts
            // or a non-numeric part throws and falls back to 0.0.0.
            final String[] splits = BuildConfig.VERSION_NAME.split("\\.");
            return new VersionInfo(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]), Integer.parseInt(splits[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    public void initialize(@NonNull Context appContext, @NonNull InitializationCompleteCallback completeCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurations) {
        // Reports success immediately without reading the given configurations.
        completeCallback.onInitializationSucceeded();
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
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        // Passes the "parameter" server string to TextUtils.parseQueryToCaseInsensitiveMap and
        // looks up "adSpaceId"; the result may be null.
        return TextUtils.parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString("parameter")).get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
