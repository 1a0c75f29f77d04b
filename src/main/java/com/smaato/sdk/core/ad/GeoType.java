package com.smaato.sdk.core.ad;

/**
 * Where a location comes from.
 */
public enum GeoType {
    GPS,
    USER_PROVIDED
}
