/*
 * Connects AdMob mediation to this SDK. `initialize` reports success at once, the two version
 * getters return values fixed when the class loads, and subclasses can read an ad space id from
 * the server parameters. `onDestroy` passes static cleanup to `DestroyActionsList`.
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
     * Built once from `VERSION_NAME`; "21.8.2" splits into 21, 8 and 2.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        // A name with fewer than three parts or a non-numeric part throws, and the catch turns
        // this into 0.0.0. Parts after the third are ignored.
        try {
            final String[] parts = BuildConfig.VERSION_NAME
                    .split("\\.");
            return new VersionInfo(
                    Integer.parseInt(parts[0]),
                    Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2])
            );
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        // Succeeds without reading the context or the configuration list, even when the list is
        // empty.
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
    protected String extractAdspaceId(MediationAdConfiguration configuration) {
        // The server parameter is parsed as a query string, and only the `adSpaceId` entry is
        // read.
        final String adSpaceId = TextUtils
                .parseQueryToCaseInsensitiveMap(configuration.getServerParameters().getString("parameter"))
                .get("adSpaceId");

        return adSpaceId;
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
