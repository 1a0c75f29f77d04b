package com.smaato.sdk.core.ad;

/**
 * What a module makes of an ad response to present it.
 */
public interface AdObject {
}
