/*
 * Adapts the Smaato SDK to the AdMob mediation Adapter API. It reports initialization success at
 * once, and it reports the version parsed from the build's version name as both the adapter
 * version and the SDK version. For each ad request it reads the adspace and publisher IDs from a
 * query-style "parameter" server string, looking keys up without regard to case. It also decides
 * whether the static SmaatoSdk state has to be initialised, or initialised again, with that
 * publisher ID.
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

    private static final String SMA_ADMOB_ADAPTER_VERSION = BuildConfig.VERSION_NAME;
    private static final String PARAMETER_KEY = "parameter";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";
    private static final String PUBLISHER_ID_KEY = "publisher_v2";


    @Override
    public void initialize(
            @NonNull final Context context,
            @NonNull final InitializationCompleteCallback initializationCompleteCallback,
            @NonNull final List<MediationConfiguration> mediationConfigurationList) {
        // The Smaato SDK is initialised when an ad is loaded, not here.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getVersionInfo() {
        // Gets the same numbers as getSDKVersionInfo, because both are built from the adapter's
        // version name.
        return createVersionInfo();
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return createVersionInfo();
    }

    public static void onDestroy() {
        DestroyActionsList.destroy();
    }

    @Nullable
    protected String extractAdspaceId(final MediationAdConfiguration mediationAdConfiguration) {
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        // A missing parameter gives an empty map, so the result is null. For example,
        // "adSpaceId=123&publisher_v2=456" gives "123", and "ADSPACEID=123" matches too.
        String parameter = serverParameters.getString(PARAMETER_KEY);
        final Map<String, String> parametersMap =
            parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(AD_SPACE_ID_KEY);
    }

    @Nullable
    protected String extractPublisherId(final MediationAdConfiguration mediationAdConfiguration) {
        Bundle serverParameters = mediationAdConfiguration.getServerParameters();
        String parameter = serverParameters.getString(PARAMETER_KEY);
        final Map<String, String> parametersMap =
            parseQueryToCaseInsensitiveMap(parameter);
        return parametersMap.get(PUBLISHER_ID_KEY);
    }

    protected boolean isNotInitialised(final MediationAdConfiguration parameters) {
        final String publisherId = extractPublisherId(parameters);
        if (!TextUtils.isEmpty(publisherId)){
            // With a publisher ID this returns true when the SDK is not initialised, has no
            // publisher ID, or holds a different one. If the SDK holds "Abc" and the request
            // carries "abc", it returns false, because case is ignored.
            return !SmaatoSdk.isSmaatoSdkInitialised() || TextUtils.isEmpty(SmaatoSdk.getPublisherId()) || !publisherId.equalsIgnoreCase(SmaatoSdk.getPublisherId());
        } else {
            // Without a publisher ID in the request, this only checks that the SDK is initialised
            // and holds a non-empty publisher ID.
            return !SmaatoSdk.isSmaatoSdkInitialised() || SmaatoSdk.getPublisherId() == null || (SmaatoSdk.getPublisherId() != null && SmaatoSdk.getPublisherId().isEmpty());
        }
    }

    protected void initialiseSdk(final MediationAdConfiguration parameters, Application application) {
        final String publisherId = extractPublisherId(parameters);
        final Config config = Config.builder()
                .setLogLevel(parameters.isTestRequest() ? LogLevel.DEBUG : LogLevel.ERROR)
                .build();
        // Without a publisher ID or an Application, nothing is initialised, so isNotInitialised
        // can still return true afterwards.
        if (!TextUtils.isEmpty(publisherId) && application != null) {
            SmaatoSdk.init(application, config, publisherId);
        }
    }

    /**
     * Returns the adapter version name.
     */
    @NonNull
    protected String getSmaatoAdapterVersion() {
        return SMA_ADMOB_ADAPTER_VERSION;
    }

    @NonNull
    private static VersionInfo createVersionInfo() {
        try {
            // "23.2.3" splits into 23, 2 and 3. With fewer than three parts or a part that is not
            // a number, an exception is thrown and caught, and the result falls back to 0.0.0.
            String[] versionStrings = SMA_ADMOB_ADAPTER_VERSION.split("\\.");
            return new VersionInfo(Integer.parseInt(versionStrings[0]),
                Integer.parseInt(versionStrings[1]),
                Integer.parseInt(versionStrings[2]));
        } catch (Exception ex) {
            Log.d(TAG, "Invalid version name:" + SMA_ADMOB_ADAPTER_VERSION);
        }
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    public TreeMap<String, String> parseQueryToCaseInsensitiveMap(@Nullable final String query) {
        // Keys that differ only in case collapse into one entry. Which value survives depends on
        // the HashMap's iteration order.
        final TreeMap<String, String> caseInsensitiveMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        caseInsensitiveMap.putAll(parseQuery(query));
        return caseInsensitiveMap;
    }

    @NonNull
    public Map<String, String> parseQuery(@Nullable final String query) {
        // A null or empty query gives an immutable empty map, so callers can still call get on it.
        if (query == null || query.isEmpty()) {
            return Collections.emptyMap();
        } else {
            final UrlQuerySanitizer urlQuerySanitizer = new UrlQuerySanitizer();
            // Without this, the sanitizer drops every parameter that was not registered
            // beforehand, which is all of them here.
            urlQuerySanitizer.setAllowUnregisteredParamaters(true);
            urlQuerySanitizer.parseQuery(query);
            return toMap(urlQuerySanitizer.getParameterList(),
                    parameterValuePair -> parameterValuePair.mParameter,
                    parameterValuePair -> parameterValuePair.mValue);
        }
    }

    @NonNull
    public <F, K, V> Map<K, V> toMap(@NonNull Iterable<F> fromIterable,
                                     @NonNull Function<F, K> keyMapper,
                                     @NonNull Function<F, V> valueMapper) {
        final HashMap<K, V> resultMap = new HashMap<>();
        for (F fromIterableValue : fromIterable) {
            // If keys repeat, the later pair overwrites the earlier one, so the last occurrence of
            // a repeated query parameter wins.
            resultMap.put(keyMapper.apply(fromIterableValue), valueMapper.apply(fromIterableValue));
        }
        return resultMap;
    }
}
