/*
 * Holds optional user fields and serializes them to JSON, leaving out any field that is null or
 * empty. Static helpers map a network connection type to a numeric code and read the device user
 * agent through a WebView-backed supplier. The consent string is placed in the ext object together
 * with any caller-supplied extensions.
 */
package com.smaato.sdk.ub.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.network.NetworkConnectionType;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.collections.Maps;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserData implements JsonProvider {

    /**
     * Any connection type not listed here falls through to 0; OTHER gets 3, so the codes do not
     * follow the order of the cases.
     */
    public static int toConnectionTypeCode(@NonNull NetworkConnectionType connectionType) {
        // maps the connection type to its numeric code
        switch (connectionType) {
            case ETHERNET:
                return 1;
            case WIFI:
                return 2;
            case CARRIER_2G:
                return 4;
            case CARRIER_3G:
                return 5;
            case CARRIER_4G:
                return 6;
            case OTHER:
                return 3;
            default:
                return 0;
        }
    }

    @NonNull
    public static String getUserAgent(@NonNull Context context) {
        // A WebView has to be created on the main thread, so the supplier runs through
        // Threads.runOnUiBlocking; a null result becomes an empty string, so this method never
        // returns null.
        final String userAgent = Threads.runOnUiBlocking(UserAgentSupplier.create(context));
        return userAgent != null ? userAgent : "";
    }

    @Nullable
    private String gender;
    @Nullable
    private Integer yob;
    @Nullable
    private Map<String, String> extensions;
    @Nullable
    private String keywords;
    @Nullable
    private String consent;

    public UserData(
            @Nullable String gender,
            @Nullable Integer yob,
            @Nullable Map<String, String> extensions,
            @Nullable String keywords,
            @Nullable String consent
    ) {
        this.gender = gender;
        this.yob = yob;
        this.extensions = (extensions == null) ? null : Maps.toImmutableMap(extensions);
        this.keywords = keywords;
        this.consent = consent;
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        final Map<String, Object> json = new HashMap<>();
        if (!TextUtils.isEmpty(gender)) {
            json.put("gender", gender);
        }
        if (yob != null) {
            json.put("yob", yob);
        }
        if (!TextUtils.isEmpty(keywords)) {
            json.put("keywords", keywords);
        }
        final Map<String, String> ext = new HashMap<>();
        if (extensions != null) {
            ext.putAll(extensions);
        }
        if (!TextUtils.isEmpty(consent)) {
            // Consent is put after putAll, so it overrides an extension also keyed "consent"; for
            // example, consent "a" with no extensions yields {"ext":{"consent":"a"}}.
            ext.put("consent", consent);
        }
        // An empty ext map is left out rather than sent as {}.
        if (!ext.isEmpty()) {
            json.put("ext", new JSONObject(ext));
        }
        return new JSONObject(json);
    }

}
