/*
 * Connects Google Mobile Ads mediation to the Smaato SDK. The protected helpers read the adSpaceId
 * and publisher_v2 values from the query-style "parameter" server string, check whether the Smaato
 * SDK is already set up for that publisher, and start it if not. Parsing runs
 * parseQueryToCaseInsensitiveMap, then parseQuery, then toMap, so key lookups ignore case. The
 * reported SDK version is derived from the version string when the class loads, and onDestroy
 * forwards to DestroyActionsList.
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

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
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
    private static final String SMA_ADMOB_ADAPTER_VERSION = "23.0.1";
    /**
     * Parsed from SMA_ADMOB_ADAPTER_VERSION by createVersionInfo, so "23.0.1" becomes major 23,
     * minor 0, micro 1.
     */
    private static final VersionInfo SDK_VERSION = createVersionInfo();
    private static final VersionInfo ADAPTER_VERSION = new VersionInfo(1, 0, 0);
    private static final String PARAMETER_KEY = "parameter";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";
    private static final String PUBLISHER_ID_KEY = "publisher_v2";

    public SMAAdMobAdapter() {
    }

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurationList) {
        // Nothing is set up here, so mediation initialization reports success unconditionally; the
        // Smaato SDK itself is started through initialiseSdk.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    @NonNull
    public VersionInfo getVersionInfo() {
        return ADAPTER_VERSION;
    }

    @Override
    @NonNull
    public VersionInfo getSDKVersionInfo() {
        return SDK_VERSION;
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        // A missing "parameter" entry gives null, which parseQuery turns into an empty map, so the
        // method then returns null.
        String parameter = serverParameters.getString(PARAMETER_KEY);
        Map<String, String> parametersMap = parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(AD_SPACE_ID_KEY);
    }

    @Nullable
    protected String extractPublisherId(MediationAdConfiguration mediationAdConfiguration) {
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        String parameter = serverParameters.getString(PARAMETER_KEY);
        Map<String, String> parametersMap = parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(PUBLISHER_ID_KEY);
    }

    /**
     * True means the SDK still needs initialising for this request. With a publisher id, that is
     * when the SDK is uninitialised, has an empty publisher id, or has a different one ignoring
     * case ("AbC" against "abc" gives false). Without one, it is when the SDK is uninitialised or
     * its publisher id is null or empty.
     */
    protected boolean isNotInitialised(MediationAdConfiguration parameters) {
        String publisherId = extractPublisherId(parameters);
        if (!TextUtils.isEmpty(publisherId)) {
            return !SmaatoSdk.isSmaatoSdkInitialised() || TextUtils.isEmpty(SmaatoSdk.getPublisherId())
                    || !publisherId.equalsIgnoreCase(SmaatoSdk.getPublisherId());
        } else return !SmaatoSdk.isSmaatoSdkInitialised() || SmaatoSdk.getPublisherId() == null
                || SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty();
    }

    protected void initialiseSdk(MediationAdConfiguration parameters, Application application) {
        final String publisherId = extractPublisherId(parameters);
        // Test requests log at DEBUG level and all other requests log at ERROR.
        final Config config = Config.builder().setLogLevel(
                parameters.isTestRequest() ? LogLevel.DEBUG : LogLevel.ERROR).build();
        // With an empty publisher id or a null application, nothing happens and no error is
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
            // The split uses a literal dot. A string with fewer than three parts, or with a
            // non-numeric part, throws, and the catch below turns that into version 0.0.0.
            String[] splits = SMA_ADMOB_ADAPTER_VERSION.split("\\.");
            return new VersionInfo(
                    Integer.parseInt(splits[0]),
                    Integer.parseInt(splits[1]),
                    Integer.parseInt(splits[2]));
        } catch (Exception ex) {
            Log.d(TAG, "Invalid version name:" + SMA_ADMOB_ADAPTER_VERSION);
            return new VersionInfo(0, 0, 0);
        }
    }

    @NonNull
    public TreeMap<String, String> parseQueryToCaseInsensitiveMap(@Nullable String query) {
        // Because of CASE_INSENSITIVE_ORDER, "ADSPACEID" and "adSpaceId" map to one entry. If the
        // query has both, only one value survives the putAll.
        final TreeMap<String, String> caseInsensitiveMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        caseInsensitiveMap.putAll(parseQuery(query));
        return caseInsensitiveMap;
    }

    @NonNull
    public Map<String, String> parseQuery(@Nullable String query) {
        if (query == null || query.isEmpty()) {
            return Collections.emptyMap();
        }

        final UrlQuerySanitizer querySanitizer = new UrlQuerySanitizer();
        // Without this, UrlQuerySanitizer drops every parameter not registered in advance, and
        // none are registered here.
        querySanitizer.setAllowUnregisteredParamaters(true);
        querySanitizer.parseQuery(query);

        return toMap(querySanitizer.getParameterList(), parameterValuePair -> parameterValuePair.mParameter,
                parameterValuePair -> parameterValuePair.mValue);
    }

    @NonNull
    public <F, K, V> Map<K, V> toMap(@NonNull Iterable<F> fromIterable, @NonNull Function<F, K> keyMapper,
                                     @NonNull Function<F, V> valueMapper) {
        final HashMap<K, V> resultMap = new HashMap<>();
        for (F fromIterableValue : fromIterable) {
            // If a key repeats, the later pair overwrites the earlier value.
            resultMap.put(keyMapper.apply(fromIterableValue), valueMapper.apply(fromIterableValue));
        }
        return resultMap;
    }
}
