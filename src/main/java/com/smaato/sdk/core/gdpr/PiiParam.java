package com.smaato.sdk.core.gdpr;

/**
 * Personal data the SDK may put into ad requests, each allowed or not by the user's consent.
 */
public enum PiiParam {
    GPS,
    GENDER,
    AGE,
    ZIP,
    DEVICE_MODEL,
    GOOGLE_AD_ID,
    LOAD_ADS
}
