package com.smaato.sdk.core;

/**
 * The highest content rating of the ads that the app accepts; undefined by default.
 */
public enum AdContentRating {
    MAX_AD_CONTENT_RATING_UNDEFINED,
    MAX_AD_CONTENT_RATING_G,
    MAX_AD_CONTENT_RATING_PG,
    MAX_AD_CONTENT_RATING_T,
    MAX_AD_CONTENT_RATING_MA
}
