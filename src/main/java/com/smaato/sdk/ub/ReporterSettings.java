package com.smaato.sdk.ub;

/**
 * The servers of Unified Bidding. Each URL is also a system property (named by the *_PROPERTY
 * constants), read where the URL is used; the value here is its default.
 */
public final class ReporterSettings {

    public static final String CONFIG_URL_PROPERTY = "smaato.sdk.ub.config.url";
    public static final String PREBID_URL_PROPERTY = "smaato.sdk.ub.prebid.url";
    public static final String CONFIG_LOG_URL_PROPERTY = "smaato.sdk.ub.config.log.url";
    public static final String EVENT_LOG_URL_PROPERTY = "smaato.sdk.ub.event.log.url";

    /**
     * The configuration server: GET {baseUrl}/{publisherId}.cfg1
     */
    public static final String CONFIG_URL = BuildConfig.CONFIGURATION_URL;
    /**
     * Where configuration errors are reported.
     */
    public static final String CONFIG_LOG_URL = BuildConfig.CONFIG_LOG_URL;
    /**
     * Where prebid errors are reported.
     */
    public static final String EVENT_LOG_URL = BuildConfig.EVENT_LOG_URL;
    /**
     * The prebid server.
     */
    public static final String PREBID_URL = BuildConfig.SOMA_UB_URL;

    public static final String baseUrl = CONFIG_URL;
    public static final String CONFIG_ERROR_REPORTER_URL = CONFIG_LOG_URL;
    public static final String EVENT_ERROR_REPORTER_URL = EVENT_LOG_URL;
    public static final String PREBID_ENDPOINT = PREBID_URL;

    private ReporterSettings() {
    }
}
