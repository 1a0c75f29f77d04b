package com.smaato.sdk.ub.ad;

/**
 * Kinds of error of an ad loaded from a prebid; each is reported as "HB_" and its name.
 */
enum AdErrorType {
    AD_DAMAGED_CREATIVE, AD_WRONG_TYPE, AD_FAILED_CACHE_ACCESS, AD_EXPIRED_CACHE
}
