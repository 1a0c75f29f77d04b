/*
 * Connects the ad framework's mediation layer to the Smaato SDK by reporting two versions and
 * reading an ad space id from the server parameters. The SDK version is parsed once from the
 * build's version name when the class loads, while the adapter version is a fixed 1.0.0.
 * Initialization does no setup and reports success at once. Subclasses get protected helpers for
 * the ad space id and the raw version name.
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
     * Computed once at class load, so a bad version name costs only a log line, not a failed load.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();

    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        // Turn a string of format "22.3.2" into a VersionInfo structure
        try {
            String[] versionStr = BuildConfig.VERSION_NAME.split("\\.");
            // For example, "22.3.2" splits into 22, 3 and 2; fewer than three parts throws and
            // falls through to the catch.
            return new VersionInfo(Integer.parseInt(versionStr[0]), Integer.parseInt(versionStr[1]), Integer.parseInt(versionStr[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> mediationConfigurations) {
        // Success is reported whatever configurations are passed.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // Return the version of the adapter
        return ADAPTER_VERSION;
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration configuration) {
        String serverParameterAdspaceId = configuration
                .getServerParameters()
                .getString("parameter");
        // Keys match case-insensitively, so "adspaceid=123" still yields "123"; a missing key
        // gives null.
        Map<String, String> parameterMap = TextUtils.parseQueryToCaseInsensitiveMap(serverParameterAdspaceId);
        return parameterMap.get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
