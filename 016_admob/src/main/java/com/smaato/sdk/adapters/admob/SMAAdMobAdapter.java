/*
 * Bridges the Smaato SDK into Google Mobile Ads mediation. It reports initialization as succeeded
 * at once and exposes a fixed adapter version plus an SDK version parsed from the build's version
 * name. It also pulls the ad space ID out of the mediation server parameters. The static onDestroy
 * hook hands off to DestroyActionsList.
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

public class SMAAdMobAdapter extends Adapter
{
    public static final VersionInfo SDK_VERSION = initVersion();

    public static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0 , 0);

    /**
     * Splits the version name on dots and parses the first three parts, so "21.7.0" gives 21, 7,
     * 0. Fewer than three parts or a non-numeric part throws, which is logged, and the version
     * falls back to 0.0.0.
     */
    private static VersionInfo initVersion() {
        try {
            String sdkVersion = BuildConfig.VERSION_NAME;
            final String[] splits = sdkVersion.split("\\.");
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int maintenance = Integer.parseInt(splits[2]);
            return new VersionInfo(major, minor, maintenance);
        } catch (Exception e) {
            Log.d("SMAAdMobAdapter", "Invalid version name:" + BuildConfig.VERSION_NAME);
            final int defaultValue = 0;
            return new VersionInfo(defaultValue, defaultValue, defaultValue);
        }
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback,
            @NonNull List<MediationConfiguration> list) {
        // No setup work is done here; success is reported regardless of the configurations passed.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @NonNull
    public VersionInfo getVersionInfo() {
        return ADAPTER_VERSION;
    }

    @NonNull
    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    @Nullable
    public String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        // The "parameter" value is read as a query string, such as "adSpaceId=123&x=y", and the
        // key lookup ignores case. When no adSpaceId key is present, the method returns null.
        String adSpaceId = mediationAdConfiguration.getServerParameters().getString("parameter");
        final Map<String, String> stringStringMap = TextUtils.parseQueryToCaseInsensitiveMap(adSpaceId);
        return stringStringMap.get("adSpaceId");
    }

    @NonNull
    public String getSmaatoAdapterVersion() {
        // Returns the raw version name, unlike getSDKVersionInfo, which returns the parsed three
        // numbers.
        return BuildConfig.VERSION_NAME;
    }
}
