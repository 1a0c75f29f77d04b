/*
 * Adapts the Smaato SDK to AdMob mediation. It reports the adapter version, parsed from the
 * build's version name, as both the adapter and SDK version. It reads a query-string "parameter"
 * from the server parameters into a case-insensitive map to find the ad space and publisher ids.
 * Subclasses can call isNotInitialised and then initialiseSdk to start the Smaato SDK at
 * ad-request time, because initialize does no setup.
 */
package com.smaato.sdk.adapters.admob;

import android.app.Application;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    private static final String SMA_ADMOB_ADAPTER_VERSION = com.smaato.sdk.adapters.admob.BuildConfig.VERSION_NAME;
    private static final String PARAMETER_KEY = "parameter";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";
    private static final String PUBLISHER_ID_KEY = "publisher_v2";

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> mediationConfigurationList) {
      // Reports success at once without starting the Smaato SDK; that is left to initialiseSdk
      // when an ad is requested.
      initializationCompleteCallback.onInitializationSucceeded();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        // Reports the adapter's own version here, not the Smaato SDK's.
        return createVersionInfo();
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return createVersionInfo();
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }


    @Nullable
    protected String extractAdspaceId(final MediationAdConfiguration mediationAdConfiguration) {
        final Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        // A missing "parameter" gives null, which parseQuery turns into an empty map, so the
        // method returns null.
        final String parameter = serverParameters.getString(PARAMETER_KEY);
        // Case-insensitive lookup, so "adspaceid=123&publisher_v2=9" still yields "123" for the ad
        // space id.
        Map<String, String> parametersMap = parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(AD_SPACE_ID_KEY);
    }

    @Nullable
    protected String extractPublisherId(final MediationAdConfiguration mediationAdConfiguration) {
        final Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        final String parameter = serverParameters.getString(PARAMETER_KEY);
        Map<String, String> parametersMap = parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(PUBLISHER_ID_KEY);
    }

    /**
     * True means the SDK must be started or restarted for this request.
     */
    protected boolean isNotInitialised(MediationAdConfiguration parameters) {
        String publisherId = extractPublisherId(parameters);
        if (!TextUtils.isEmpty(publisherId)) {
            // With a publisher id, a running SDK counts only if its own publisher id is non-empty
            // and equal to it, ignoring case.
            return !SmaatoSdk.isSmaatoSdkInitialised() || TextUtils.isEmpty(SmaatoSdk.getPublisherId()) || !publisherId.equalsIgnoreCase(SmaatoSdk.getPublisherId());
        } else {
            // Without a publisher id, any running SDK with a non-empty publisher id is accepted.
            return !SmaatoSdk.isSmaatoSdkInitialised() || SmaatoSdk.getPublisherId() == null || (SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty());
        }
    }

    protected void initialiseSdk(MediationAdConfiguration parameters, Application application) {
        final String publisherId = extractPublisherId(parameters);
        // Test requests log at DEBUG, all others at ERROR.
        final Config config = Config.builder().setLogLevel(parameters.isTestRequest() ? LogLevel.DEBUG : LogLevel.ERROR).build();
        // With an empty publisher id or a null application, nothing is started and no error is
        // reported.
        if (!TextUtils.isEmpty(publisherId) && application != null) {
            SmaatoSdk.init(application, config, publisherId);
        }
    }

    @NonNull
    protected String getSmaatoAdapterVersion() {
        return SMA_ADMOB_ADAPTER_VERSION;
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            // "23.2.1" splits into 23, 2 and 1. Fewer than three parts or a non-numeric part
            // throws, and the fallback below gives 0.0.0.
            final String[] versions = SMA_ADMOB_ADAPTER_VERSION.split("\\.");
            return new VersionInfo(Integer.parseInt(versions[0]), Integer.parseInt(versions[1]), Integer.parseInt(versions[2]));
        } catch (Exception ex) {
            Log.d(TAG, "Invalid version name:" + SMA_ADMOB_ADAPTER_VERSION);
        }

        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    public TreeMap<String, String> parseQueryToCaseInsensitiveMap(@Nullable final String query){
        // Keys that differ only in case collapse into one entry, and the value kept depends on
        // HashMap iteration order.
        final TreeMap<String, String> caseInsensitiveMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        caseInsensitiveMap.putAll(parseQuery(query));
        return caseInsensitiveMap;
    }

    @NonNull
    public Map<String, String> parseQuery(@Nullable String query) {
        // A null or empty query yields an immutable empty map.
        if (query != null && !query.isEmpty()) {
            final UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
            // Without this, the sanitizer drops every parameter whose name was not registered in
            // advance, and none are registered here.
            urlQuerySanitizer.setAllowUnregisteredParamaters(true);
            urlQuerySanitizer.parseQuery(query);
            return
                    toMap(urlQuerySanitizer.getParameterList(),
                            pair -> pair.mParameter,
                            pair -> pair.mValue
                    );
        }
        return Collections.emptyMap();
    }


    @NonNull
    public <F, K, V> Map<K, V> toMap(@NonNull final Iterable<F> fromIterable,
                                     @NonNull final Function<F, K> keyMapper,
                                     @NonNull final Function<F, V> valueMapper) {
            final HashMap<K, V> resultMap = new HashMap<>();
            for (F fromIterableValue : fromIterable) {
                // A repeated key keeps the value from its last occurrence in the iterable.
                resultMap.put(keyMapper.apply(fromIterableValue), valueMapper.apply(fromIterableValue));
            }
            return resultMap;

    }

}
