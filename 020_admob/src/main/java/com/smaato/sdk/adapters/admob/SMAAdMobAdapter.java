/*
 * Plugs Smaato into AdMob mediation. It reports a fixed adapter version of 1.0.0 and an SDK
 * version parsed from BuildConfig.VERSION_NAME, and tells AdMob that initialization succeeded
 * straight away. It also pulls the ad space ID out of the server parameters, and onDestroy runs
 * and clears every cleanup action queued in DestroyActionsList.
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

/**
 * The Smaato Adapter for Admob Mediation.
 */
public class SMAAdMobAdapter extends Adapter {

    /**
     * Parsed once, when the class loads; with VERSION_NAME "22.7.1" this gives 22, 7, 1.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    private static final String TAG = "SMAAdMobAdapter";

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            // Get the SDK version from the SDK sources.
            String versionStr = BuildConfig.VERSION_NAME;

            // split takes a regex, so the dot is escaped; a name with fewer than three parts or a
            // non-numeric part throws, and the catch then reports 0.0.0.
            String[] splits = versionStr.split("\\.");
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int patch = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, patch);
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback completionHandler,
                           @NonNull List<MediationConfiguration> list) {
        // Smaato Initialization is not required.
        completionHandler.onInitializationSucceeded();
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
    protected String extractAdspaceId(final MediationAdConfiguration adConfiguration) {
        // The "parameter" value is read as a query string: for example, "adSpaceId=123&foo=bar"
        // yields "123". Map.get returns null when no such key is present.
        final String parameter = adConfiguration.getServerParameters().getString("parameter");
        final Map<String, String> queryMap = TextUtils.parseQueryToCaseInsensitiveMap(parameter);
        return queryMap.get("adSpaceId");
    }
}
