/*
 * Mediation adapter that completes initialization immediately, reports fixed adapter and derived
 * SDK versions, and reads the ad space id from the server parameters of an ad configuration. The
 * SDK version is parsed once in the static initializer from the build version name.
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
import java.util.Map;

public class SMAAdMobAdapter extends Adapter {
    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    public static final VersionInfo ADAPTER_VERSION;
    public static final VersionInfo SDK_VERSION;

    static {
        VersionInfo sdkVersion;
        try {
            // A name such as "21.7.1" splits into "21", "7" and "1", giving VersionInfo(21, 7, 1);
            // fewer than three parts or a non-numeric part throws, and the catch below handles it.
            final String[] arr = BuildConfig.VERSION_NAME.split("\\.");
            sdkVersion = new VersionInfo(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            // The fallback keeps the final field assigned, so a malformed name does not stop the
            // class from loading.
            sdkVersion = new VersionInfo(0, 0, 0);
        }
        SDK_VERSION = sdkVersion;
        ADAPTER_VERSION = new VersionInfo(1, 0, 0);
    }

    public static void onDestroy() {
        // Static, so it can be called without an adapter instance.
        DestroyActionsList.destroy();
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> mediationConfigurations) {
        // Nothing to set up; report success right away.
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
    public String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        // The "parameter" value is parsed as a query string into a case-insensitive map, so
        // "adSpaceId=123" and "adspaceid=123" both yield "123".
        Map<String, String> parsedParameter = TextUtils.parseQueryToCaseInsensitiveMap(serverParameters.getString("parameter"));
        // Returns null when the key is absent.
        return parsedParameter.get("adSpaceId");
    }

    @NonNull
    public String getSmaatoAdapterVersion() {
        // Returns the full version string, while SDK_VERSION keeps only its first three numeric
        // parts.
        return BuildConfig.VERSION_NAME;
    }
}
