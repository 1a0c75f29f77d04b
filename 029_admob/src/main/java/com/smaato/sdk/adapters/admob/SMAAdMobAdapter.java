/*
 * Exposes Smaato to AdMob mediation as an adapter: it reports a fixed adapter version of 1.0.0 and
 * an SDK version parsed from BuildConfig.VERSION_NAME, both built once in the static initializer.
 * Initialization reports success at once, and subclasses can read the ad space id from the server
 * parameters.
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

    private static final VersionInfo SDK_VERSION;
    private static final VersionInfo ADAPTER_VERSION;


    /**
     * Static, so it can be called without an adapter instance.
     */
    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    static {
        SDK_VERSION = createVersionInfo();
        ADAPTER_VERSION = new VersionInfo(1, 0, 0);
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            // The dot is escaped because split takes a regular expression; "22.0.3" yields 22, 0
            // and 3.
            String[] split = BuildConfig.VERSION_NAME.split("\\.");
            return new VersionInfo(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        // Reports success without reading the context or the configuration list.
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

    /** Reads the ad space id from the "parameter" query string of the server parameters. */
    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        return TextUtils.parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString("parameter")).get("adSpaceId");
    }
}
