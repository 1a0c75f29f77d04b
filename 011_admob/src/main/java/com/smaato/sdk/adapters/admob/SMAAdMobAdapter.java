/*
 * Connects this ad SDK to Google mobile ads mediation as an Adapter. It reports initialization
 * success at once, gives a fixed adapter version, and gives an SDK version parsed once from the
 * build's version name. Subclasses get helpers to read the ad space ID from server parameters and
 * to read the raw version string. The static onDestroy hands teardown to DestroyActionsList.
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
import java.util.Map;

public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();

    /**
     * Parsed once when the class loads, so "22.5.1" becomes major 22, minor 5, micro 1.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            String versionString = BuildConfig.VERSION_NAME;
            // Only the first three dot-separated parts are read, and any later parts are ignored.
            String[] splitVersion = versionString.split("\\.");
            final int major = Integer.parseInt(splitVersion[0]);
            final int minor = Integer.parseInt(splitVersion[1]);
            final int micro = Integer.parseInt(splitVersion[2]);

            return new VersionInfo(major, minor, micro);
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
        }
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        // Success is reported without checking the configurations or setting anything up.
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

    // Reads the ad space ID from the query-style "parameter" server value.
    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        String serverParameters = mediationAdConfiguration.getServerParameters().getString("parameter");

        final Map<String, String> stringStringMap = TextUtils.parseQueryToCaseInsensitiveMap(serverParameters);
        // Gives null when the parsed map has no adSpaceId entry.
        return stringStringMap.get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        // Gives the build version name as text, while getVersionInfo always reports 1.0.0.
        return BuildConfig.VERSION_NAME;
    }
}
