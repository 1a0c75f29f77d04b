package com.smaato.sdk.core.ad;

/**
 * Builds the presenter of an ad format's response; modules register one for each format they support.
 */
public interface AdPresenterBuilder {
}
