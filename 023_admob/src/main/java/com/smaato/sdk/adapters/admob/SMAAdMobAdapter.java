/*
 * Acts as a Google Mobile Ads mediation adapter. It reports a fixed adapter version of 1.0.0, and
 * an SDK version parsed from the build's version name. Initialization is reported as succeeded at
 * once. Subclasses get helpers for reading the ad space id from server parameters and for getting
 * the raw version string, and the static onDestroy hands its work to DestroyActionsList.destroy.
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

    @NonNull
    private static final VersionInfo SDK_VERSION = createVersionInfo();

    @NonNull
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        String versionString = BuildConfig.VERSION_NAME;
        try {
            // "22.1.1" splits into 22, 1 and 1; fewer than three parts, or a part such as
            // "1-beta", throws and falls to the catch, which logs and returns 0.0.0.
            String[] splits = versionString.split("\\.");
            return new VersionInfo(Integer.parseInt(splits[0]), Integer.parseInt(splits[1]), Integer.parseInt(splits[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + versionString);
            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public void initialize(
        @NonNull Context context,
        @NonNull InitializationCompleteCallback initializationCompleteCallback,
        @NonNull List<MediationConfiguration> mediationConfigurations
    ) {
        // Succeeds right away; the context and the configurations are never read.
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
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        // The "parameter" server value is parsed as a query string such as "adSpaceId=123&k=v";
        // get returns null if no adSpaceId entry is found.
        String rpcValue = mediationAdConfiguration.getServerParameters().getString("parameter");
        Map<String, String> query = TextUtils.parseQueryToCaseInsensitiveMap(rpcValue);
        return query.get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
