/*
 * Reports version information to the Google Mobile Ads mediation framework and completes
 * initialization immediately. It also gives subclasses helpers to read the ad space id from the
 * server parameters and to get the adapter version string. The SDK version is parsed from the
 * build's version name once, when the class loads. A static destroy hook forwards to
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
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);



    public static void onDestroy()
    {
        DestroyActionsList.destroy();
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            // Splitting "22.5.0" on literal dots gives {"22","5","0"}, so the reported SDK version
            // is 22.5.0; fewer than three parts or a non-numeric part lands in the catch.
            final String[] versionSplit = BuildConfig.VERSION_NAME.split("\\.");

            return new VersionInfo(
                    Integer.parseInt(versionSplit[0]),
                    Integer.parseInt(versionSplit[1]),
                    Integer.parseInt(versionSplit[2])
            );
        } catch (Exception e) {
            Log.d(TAG, "Invalid version name:" + BuildConfig.VERSION_NAME);
            // Falls back to 0.0.0 so that a malformed version name cannot make class loading fail.
            return new VersionInfo(0, 0, 0);
        }
    }

    @Override
    public void initialize(
        @NonNull final Context context,
        @NonNull final InitializationCompleteCallback initializationCompleteCallback,
        @NonNull final List<MediationConfiguration> mediationConfigurations
    ) {
        // No setup is done here, and success is reported at once whatever configurations are
        // passed.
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
    protected String extractAdspaceId(final MediationAdConfiguration mediationConfig) {
        // The "parameter" server value is parsed as a query string, so "adspaceid=123" yields
        // "123" because keys are matched without regard to case.
        return TextUtils.parseQueryToCaseInsensitiveMap(
                mediationConfig.getServerParameters().getString("parameter")
        ).get("adSpaceId");
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
