package com.smaato.sdk.ub.prebid.api.model.request;

/**
 * A range of allowed counts.
 */
public abstract class LimitsProvider {

    abstract int getMinLimit();

    abstract int getMaxLimit();
}
