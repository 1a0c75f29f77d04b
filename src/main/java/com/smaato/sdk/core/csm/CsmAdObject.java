package com.smaato.sdk.core.csm;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The networks of a client-side mediation response, in the order to try them. The response body
 * is {@code {"networks":[{"name":..,"className":..,"params":{..}}]}}: the name of the network, the
 * class of its network-event adapter and the adapter's parameters (e.g. "adUnitId").
 */
final class CsmAdObject implements AdObject {

    static final class Network {
        @NonNull
        final String name;
        @NonNull
        final String className;
        @NonNull
        final Map<String, String> parameters;

        Network(@NonNull String name, @NonNull String className, @NonNull Map<String, String> parameters) {
            this.name = name;
            this.className = className;
            this.parameters = parameters;
        }
    }

    @NonNull
    final List<Network> networks;

    private CsmAdObject(@NonNull List<Network> networks) {
        this.networks = networks;
    }

    /**
     * @throws JSONException when the body is no CSM response
     */
    @NonNull
    static CsmAdObject parse(@NonNull String body) throws JSONException {
        final JSONArray array = new JSONObject(body).getJSONArray("networks");
        final List<Network> networks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JSONObject network = array.getJSONObject(i);
            final JSONObject params = network.optJSONObject("params");
            final Map<String, String> parameters = new HashMap<>();
            for (Iterator<String> keys = params == null ? null : params.keys(); keys != null && keys.hasNext(); ) {
                final String key = keys.next();
                parameters.put(key, params.getString(key));
            }
            networks.add(new Network(network.optString("name"), network.getString("className"), parameters));
        }
        return new CsmAdObject(networks);
    }
}
