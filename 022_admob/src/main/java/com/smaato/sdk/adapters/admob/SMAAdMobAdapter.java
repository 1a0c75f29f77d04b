/*
 * Reports adapter and Smaato SDK versions to Google Mobile Ads mediation, reports initialization
 * success, and gives subclasses helpers to read the ad space ID from server parameters. The SDK
 * version is parsed once, when the class loads, from the build's version name, and both version
 * getters return fixed instances.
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
    /**
     * The version of the Smaato SDK for which this adapter is built.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();

    /**
     * Version of the adapter
     */
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    /**
     * Static, so it is called on the class rather than on an adapter instance; all cleanup is
     * handed to DestroyActionsList.
     */
    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    /**
     * Splits the version name on dots and parses the first three parts, so "22.1.2" gives 22, 1, 2
     * and any further parts are ignored; fewer than three parts or a non-number throws, is caught,
     * and yields 0.0.0.
     */
    @NonNull
    private static VersionInfo createVersionInfo() {
        String versionName = BuildConfig.VERSION_NAME;
        try {
            String[] sdkVersionComponents = versionName.split("\\.");
            int major = Integer.parseInt(sdkVersionComponents[0]);
            int minor = Integer.parseInt(sdkVersionComponents[1]);
            int micro = Integer.parseInt(sdkVersionComponents[2]);
            return new VersionInfo(major, minor, micro);
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback callback, @NonNull List<MediationConfiguration> list) {
        // Success is reported at once, without using the context or the configuration list.
        callback.onInitializationSucceeded();
    }

    /**
     * Returns the version of the adaptor
     */
    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return ADAPTER_VERSION;
    }

    /**
     * Returns the version of the Smaato SDK
     */
    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    /**
     * Extracts the adSpaceId from the "parameter" server parameter query string
     */
    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        // Parses the "parameter" server string into a map with TextUtils and returns its adSpaceId
        // entry, which is null when that key is absent.
        return TextUtils.parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString("parameter")).get("adSpaceId");
    }

    /**
     * This method returns the supported adapter version
     */
    @NonNull
    protected String getSmaatoAdapterVersion() {
        // Gives the full version string, while getSDKVersionInfo gives only the parsed numbers, or
        // 0.0.0 if parsing failed.
        return BuildConfig.VERSION_NAME;
    }

}
