/*
 * Four kinds of creative error that ad loader failures are mapped onto.
 */
package com.smaato.sdk.ub.ad;

public enum Error {
    AD_DAMAGED_CREATIVE, AD_WRONG_TYPE, AD_FAILED_CACHE_ACCESS, AD_EXPIRED_CACHE
}
