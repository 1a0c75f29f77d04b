/*
 * Reports two versions to AdMob mediation: the Smaato SDK version, parsed once from the build's
 * version name, and a fixed adapter version 1.0.0. Initialization reports success at once without
 * reading the context or the configurations. Subclasses call extractAdspaceId to read the ad space
 * id from the query-style "parameter" server value.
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
 * <p> Custom Adapter for AdMob mediation. </p>
 * */
public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    /** Should match with what library was built with. */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    /**
     * Fixed apart from the build version name, which getSmaatoAdapterVersion returns instead.
     */
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        // For example, "21.8.3" gives 21.8.3. Any part past the third is ignored.
        try {
            // The dot is escaped because split takes a regular expression.
            String[] versions = BuildConfig.VERSION_NAME.split("\\.");
            int major = Integer.parseInt(versions[0]);
            int minor = Integer.parseInt(versions[1]);
            int patch = Integer.parseInt(versions[2]);
            return new VersionInfo(major, minor, patch);
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            return new VersionInfo(0, 0, 0);
        }
    }

    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> list) {
        // Initialization succeeds immediately.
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

    /**
     * Extracts the ad space id from the "parameter" server parameter.
     * */
    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        String parameter = mediationAdConfiguration.getServerParameters().getString("parameter");

        // Keys match without regard to case, so "adspaceid" is found too. An absent key gives
        // null.
        Map<String, String> res = TextUtils.parseQueryToCaseInsensitiveMap(parameter);
        return res.get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
