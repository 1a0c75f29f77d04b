/*
 * Immutable holder of one verification script entry. The constructor requires the script URL and
 * the API framework and lets vendor and parameters be null. The getters only return what was
 * passed in.
 */
package com.smaato.sdk.core.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Objects;

/**
 * A viewability verification script that an ad response names.
 */
public final class ViewabilityVerificationResource {

    @Nullable
    private final String vendor;
    @NonNull
    private final String jsScriptUrl;
    @Nullable
    private final String parameters;
    @NonNull
    private final String apiFramework;
    private final boolean noBrowser;

    public ViewabilityVerificationResource(@Nullable String vendor, @NonNull String jsScriptUrl,
                                           @Nullable String parameters, @NonNull String apiFramework,
                                           boolean noBrowser) {
        this.vendor = vendor;
        this.jsScriptUrl = Objects.requireNonNull(jsScriptUrl);
        this.parameters = parameters;
        this.apiFramework = Objects.requireNonNull(apiFramework);
        this.noBrowser = noBrowser;
    }

    @Nullable
    public String getVendor() {
        return vendor;
    }

    @NonNull
    public String getJsScriptUrl() {
        return jsScriptUrl;
    }

    @Nullable
    public String getParameters() {
        // Returned untouched: the parameter string is not parsed here.
        return parameters;
    }

    /**
     * The framework the script runs on, e.g. "omid".
     */
    @NonNull
    public String getApiFramework() {
        return apiFramework;
    }

    /**
     * Whether the script can run without a browser.
     */
    public boolean isNoBrowser() {
        // A plain flag from the constructor; nothing here checks it against the framework.
        return noBrowser;
    }
}
