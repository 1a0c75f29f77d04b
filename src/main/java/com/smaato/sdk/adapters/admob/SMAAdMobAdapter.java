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

/**
 * Base class for other adapter classes that defines common utility methods for SMA.
 */
public class SMAAdMobAdapter extends Adapter {

    private static final String TAG = SMAAdMobAdapter.class.getSimpleName();
    private final static String SMA_ADMOB_ADAPTER_VERSION = BuildConfig.VERSION_NAME;

    private final static String PARAMETER_KEY = "parameter";
    private final static String AD_SPACE_ID_KEY = "adSpaceId";
    private final static String PUBLISHER_ID_KEY = "publisher_v2";


    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurationList) {
        // Reports success at once without starting the SDK; SmaatoSdk.init happens later, per ad
        // request, in initialiseSdk.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return createVersionInfo();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        // Reports the adapter's own version, the same value as getVersionInfo.
        return createVersionInfo();
    }


    /**
     * Runs all registered destroy actions, so that all registered ad objects are destroyed.
     */
    public static void onDestroy() {
        // Static, so it runs the actions registered by every adapter instance, not just this one.
        DestroyActionsList.destroy();
    }

    /**
     * @return adSpaceId from input mediation config, else returns null.
     */
    @Nullable
    protected String extractAdspaceId(MediationAdConfiguration mediationAdConfiguration) {
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        // The "parameter" server value is a query string such as "adSpaceId=123&publisher_v2=abc";
        // a missing value yields an empty map and a null result.
        String parameter = serverParameters.getString(PARAMETER_KEY);
        Map<String, String> parametersMap = parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(AD_SPACE_ID_KEY);
    }

    /**
     * @return publisherId from input mediation config, else returns null.
     */
    @Nullable
    protected String extractPublisherId(MediationAdConfiguration mediationAdConfiguration) {
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        String parameter = serverParameters.getString(PARAMETER_KEY);
        Map<String, String> parametersMap = parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(PUBLISHER_ID_KEY);
    }

    protected boolean isNotInitialised(MediationAdConfiguration parameters) {
        String publisherId = extractPublisherId(parameters);
        if (!TextUtils.isEmpty(publisherId)) {
            // With a configured publisher ID, the SDK counts as initialised only if it was started
            // with that ID, ignoring case: "ABC" matches a running "abc".
            return !SmaatoSdk.isSmaatoSdkInitialised()
                    || TextUtils.isEmpty(SmaatoSdk.getPublisherId())
                    || !publisherId.equalsIgnoreCase(SmaatoSdk.getPublisherId());
        } else {
            // Without a configured ID, any initialised SDK holding a non-empty publisher ID is
            // accepted.
            return !SmaatoSdk.isSmaatoSdkInitialised()
                    || (SmaatoSdk.getPublisherId() == null)
                    || (SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty());
        }
    }

    protected void initialiseSdk(MediationAdConfiguration parameters, Application application) {
        String publisherId = extractPublisherId(parameters);

        // Test requests log at DEBUG level and all others at ERROR.
        Config config = Config.builder()
                .setLogLevel(parameters.isTestRequest() ? LogLevel.DEBUG : LogLevel.ERROR)
                .build();
        // Nothing is started without a publisher ID or an Application, so isNotInitialised keeps
        // returning true.
        if (!TextUtils.isEmpty(publisherId) && application != null) {
            SmaatoSdk.init(application, config, publisherId);
        }
    }

    /**
     * Returns the string version of the SMA AdMob Adapter
     *
     * @return The SMA AdMob Adapter version string
     */
    @NonNull
    protected String getSmaatoAdapterVersion() {
        return SMA_ADMOB_ADAPTER_VERSION;
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            String versionString = SMA_ADMOB_ADAPTER_VERSION;
            // "23.2.2" becomes 23, 2, 2; parts after the third are ignored.
            String[] splits = versionString.split("\\.");
            return new VersionInfo(
                    Integer.parseInt(splits[0]),
                    Integer.parseInt(splits[1]),
                    Integer.parseInt(splits[2]));
        } catch (Exception ex) {
            String version = SMA_ADMOB_ADAPTER_VERSION;
            Log.d(TAG, "Invalid version name:" + version);
            return new VersionInfo(0, 0, 0);
        }
    }

    /**
     * Parses a case-insensitive key value pairs. Last value for a key wins.
     *
     * @param query A key value pair query to be parsed.
     * @return A case-insensitive key value pair map.
     */
    @NonNull
    public TreeMap<String, String> parseQueryToCaseInsensitiveMap(@Nullable String query) {
        // Case-insensitive ordering lets "ADSPACEID=1" be found under "adSpaceId".
        TreeMap<String, String> caseInsensitiveMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        caseInsensitiveMap.putAll(parseQuery(query));
        return caseInsensitiveMap;
    }

    /**
     * Parses the query for Key-Value pairs. Last value for a key wins.
     *
     * @param query A key value pair query to be parsed.
     * @return A key value pair map. The map will NOT be case-insensitive.
     */
    @NonNull
    public Map<String, String> parseQuery(@Nullable String query) {
        if (query == null || query.isEmpty()) {
            // Null and empty queries share one immutable empty map.
            return Collections.emptyMap();
        }

        final UrlQuerySanitizer querySanitizer = new UrlQuerySanitizer();
        // This allows us to parse both registered and unregistered parameters.
        querySanitizer.setAllowUnregisteredParamaters(true);

        // Parse the query.
        querySanitizer.parseQuery(query);
        return toMap(
                querySanitizer.getParameterList(),
                parameterValuePair -> parameterValuePair.mParameter,
                parameterValuePair -> parameterValuePair.mValue);
    }

    /**
     * Just like the proposed {@code Collector} method to be used with Java 8 streams.
     *
     * @param fromIterable The Iterable object from where the {@link Map} should be created.
     * @param keyMapper    The {@link Function} defining what object should be the the key in the
     *                     {@link Map}.
     * @param valueMapper  The {@link Function} defining what object should be the the value in the
     *                     {@link Map}.
     * @return The {@link Map} containing key and value as defined by the {@code keyMapper}
     * and {@code valueMapper} functions.
     */
    @NonNull
    public <F, K, V> Map<K, V> toMap(
            @NonNull Iterable<F> fromIterable,
            @NonNull Function<F, K> keyMapper,
            @NonNull Function<F, V> valueMapper) {

        final HashMap<K, V> resultMap = new HashMap<>();
        for (F fromIterableValue : fromIterable) {
            // A repeated key overwrites the earlier entry, so the last occurrence in the list
            // wins.
            resultMap.put(keyMapper.apply(fromIterableValue), valueMapper.apply(
                    fromIterableValue));
        }
        return resultMap;
    }
}
