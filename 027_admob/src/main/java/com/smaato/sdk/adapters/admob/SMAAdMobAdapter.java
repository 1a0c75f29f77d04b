/*
 * Adapts the Smaato SDK to the Google Mobile Ads mediation Adapter contract. A static block turns
 * the build's version name into SDK_VERSION once, when the class loads. initialize reports success
 * at once. The version getters return fixed values, and extractAdspaceId reads the ad space id
 * from the server-supplied parameter string.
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

    public static final VersionInfo SDK_VERSION;
    public static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    static {
        // Splits "21.6.9" on dots into major 21, minor 6 and micro 9.
        VersionInfo versionInfo;
        try {
            String versionString = BuildConfig.VERSION_NAME;
            String[] splits = versionString.split("\\.");
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            int micro = Integer.parseInt(splits[2]);
            versionInfo = new VersionInfo(major, minor, micro);
        } catch (Exception e) {
            // Fewer than three parts or a non-numeric part throws here, and the version falls back
            // to 0.0.0 instead of failing class loading.
            Log.d("SMAAdMobAdapter", "Invalid version name:" + BuildConfig.VERSION_NAME);
            versionInfo = new VersionInfo(0, 0, 0);
        }
        SDK_VERSION = versionInfo;
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurations) {
        // Ignores the context and configurations and succeeds at once.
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
    public String extractAdspaceId(MediationAdConfiguration adConfiguration) {
        final Bundle serverInfo = adConfiguration.getServerParameters();
        // The "parameter" server value is treated as a query string of key=value pairs.
        final Map<String, String> values = TextUtils.parseQueryToCaseInsensitiveMap(serverInfo.getString("parameter"));
        // May be null when the parsed pairs hold no adSpaceId entry.
        return values.get("adSpaceId");
    }

    @NonNull
    public String getSmaatoAdapterVersion() {
        // Returns the raw version string, not the parsed VersionInfo.
        return BuildConfig.VERSION_NAME;
    }
}
