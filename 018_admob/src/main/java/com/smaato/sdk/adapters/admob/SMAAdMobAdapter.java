/*
 * Connects Google Mobile Ads mediation to the Smaato SDK by reporting adapter and SDK versions,
 * finishing initialization at once, and reading an ad space id from the server parameters of an ad
 * configuration.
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

    /**
     * Declared before SDK_VERSION so that it is already set when createVersionInfo logs during
     * static initialization.
     */
    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            // For "22.3.0" the split gives "22", "3" and "0", so the result is version 22.3.0;
            // fewer than three parts or a non-numeric part throws, and the catch handles it.
            final String[] versionStr = BuildConfig.VERSION_NAME.split("\\.");
            return new VersionInfo(
                    Integer.parseInt(versionStr[0]),
                    Integer.parseInt(versionStr[1]),
                    Integer.parseInt(versionStr[2])
            );
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
        }

        // Reached only after a parse failure, giving 0.0.0 instead of failing class loading.
        return new VersionInfo(0, 0, 0);
    }

    @Override
    public void initialize(@NonNull  Context context,
                           @NonNull InitializationCompleteCallback completionCallback,
                           @NonNull  List<MediationConfiguration> mediationConfigurations) {
        // Reports success immediately without reading the context or the configurations.
        completionCallback.onInitializationSucceeded();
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
        final Bundle serverParameters = adConfiguration.getServerParameters();

        final String parameterString = serverParameters.getString("parameter");

        final Map<String, String> queryParameters = TextUtils.parseQueryToCaseInsensitiveMap(parameterString);
        // Returns null when no adSpaceId key was parsed.
        return queryParameters.get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        // Gives the raw version string, unlike the parsed VersionInfo from getSDKVersionInfo.
        return BuildConfig.VERSION_NAME;
    }
}
