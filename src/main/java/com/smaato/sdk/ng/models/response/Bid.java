package com.smaato.sdk.ng.models.response;

import org.json.JSONObject;

/**
 * A bid of an OpenRTB bid response: its extension ("ext").
 */
public class Bid {
    private final Ext ext;

    public Bid(JSONObject json) {
        JSONObject extJson = json.optJSONObject("ext");
        ext = extJson == null ? null : new Ext(extJson);
    }

    /**
     * Null when the bid has no "ext".
     */
    public Ext getExt() {
        return ext;
    }

    /**
     * A bid's extension: the signal data of an in-app bid ("signaldata").
     */
    public static class Ext {
        private final String signaldata;

        Ext(JSONObject json) {
            signaldata = json.has("signaldata") && !json.isNull("signaldata") ? json.optString("signaldata") : null;
        }

        public String getSignaldata() {
            return signaldata;
        }
    }
}
