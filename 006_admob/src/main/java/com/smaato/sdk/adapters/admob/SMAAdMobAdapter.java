/*
 * Plugs a mediation adapter into the Google Mobile Ads framework, reporting a fixed adapter
 * version and an SDK version parsed once from the build's version name. Initialization succeeds at
 * once with no setup work. Subclasses use the protected helpers to read the ad space id from
 * server parameters and the version string, and the static onDestroy hands teardown to
 * DestroyActionsList.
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
     * Built once at class load, so "22.0.1" becomes 22, 0, 1.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            final String versionString = BuildConfig.VERSION_NAME;
            // split takes a regex, hence the escaped dot; a name like "22.0" or "22.x.1" throws
            // here and ends in the catch.
            final String[] array = versionString.split("\\.");
            return new VersionInfo(Integer.parseInt(array[0]), Integer.parseInt(array[1]), Integer.parseInt(array[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
        }
        // Reached only when parsing failed.
        return new VersionInfo(0, 0, 0);
    }

    /**
     * Reports the initialization as succeeded right away.
     */
    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback callback, @NonNull List<MediationConfiguration> mediationConfigurations) {
        callback.onInitializationSucceeded();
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
        // Reads the "parameter" server value as a query string and takes its adSpaceId entry, null
        // when absent.
        return TextUtils.parseQueryToCaseInsensitiveMap(configuration.getServerParameters().getString("parameter")).get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
