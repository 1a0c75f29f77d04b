/*
 * Provides the AdMob mediation adapter for the Smaato SDK. Both version values reported to AdMob
 * are built once, when the class loads, from the same BuildConfig version name. Initialization
 * reports success at once. The ad space id is read from the server parameters AdMob supplies. A
 * static hook runs the release actions collected in DestroyActionsList.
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

/**
 * Smaato SDK adapter for AdMob mediation.
 */
public class SMAAdMobAdapter extends Adapter {

    /**
     * Runs and clears every action registered in DestroyActionsList, so repeated calls do nothing
     * until new actions are added.
     */
    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @Override
    public void initialize(
            @NonNull final Context context,
            @NonNull final InitializationCompleteCallback initializationCompleteCallback,
            @NonNull final List<MediationConfiguration> mediationConfigurations) {
        // Reports success immediately and does not use the context or the configurations.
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
    public String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        // Reads the string server value under the key "parameter", hands it to TextUtils for
        // parsing into a map, and returns that map's adSpaceId entry, which may be null.
        return TextUtils.parseQueryToCaseInsensitiveMap(mediationAdConfiguration.getServerParameters().getString("parameter")).get("adSpaceId");
    }

    @NonNull
    public String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Both fields parse the same string, so the SDK and adapter versions are always equal.
     */
    public static final VersionInfo SDK_VERSION = parseVersion(BuildConfig.VERSION_NAME);
    public static final VersionInfo ADAPTER_VERSION = parseVersion(BuildConfig.VERSION_NAME);
    private static VersionInfo parseVersion(@NonNull String versionString) {
        VersionInfo versionInfo;
        try {
            // For example, "21.6.8" splits into 21, 6 and 8. Any parts after the third are
            // ignored.
            final String[] components = versionString.split("\\.");

            final int major = Integer.parseInt(components[0]);
            final int minor = Integer.parseInt(components[1]);
            final int revision = Integer.parseInt(components[2]);

            versionInfo = new VersionInfo(major, minor, revision);
        } catch (Exception e) {
            Log.d("SMAAdMobAdapter", "Invalid version name:" + versionString);
            versionInfo = new VersionInfo(0, 0, 0);
        }
        return versionInfo;
    }
}
