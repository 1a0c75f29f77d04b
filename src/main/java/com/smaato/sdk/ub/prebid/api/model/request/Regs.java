/*
 * Regulatory block of the request: COPPA at the top level, with the US privacy string and the
 * optional GDPR flag nested in an ext object.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.util.Obj2JsonConvertable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Regs implements Obj2JsonConvertable {
    public final int coppa;
    /**
     * Null means GDPR applicability is unknown; the key is then left out rather than written as
     * null.
     */
    @Nullable
    public final Integer gdpr;
    /**
     * Never null, but may be empty; an empty string is not serialised.
     */
    @NonNull
    public final String usPrivacyString;

    public Regs(int coppa,
                @Nullable Integer gdpr, @NonNull String usPrivacyString) {
        this.coppa = coppa;
        this.gdpr = gdpr;
        this.usPrivacyString = Objects.requireNonNull(usPrivacyString);
    }

    @NonNull
    @Override
    public JSONObject toJson() {
        // The output always has coppa and an ext object. For example, coppa 0, gdpr null and ""
        // give coppa 0 with an empty ext.
        final Map<String, Object> map = new HashMap<>();
        map.put("coppa", coppa);

        final Map<String, Object> extMap = new HashMap<>();
        // With a non-empty string and gdpr 1, ext holds both us_privacy and gdpr.
        if (!usPrivacyString.isEmpty()) {
            extMap.put("us_privacy", usPrivacyString);
        }
        if (gdpr != null) {
            extMap.put("gdpr", gdpr);
        }

        map.put("ext", new JSONObject(extMap));
        return new JSONObject(map);
    }
}
