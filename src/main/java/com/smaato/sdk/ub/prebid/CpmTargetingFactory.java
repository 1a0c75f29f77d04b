/*
 * DI factory that returns a new PrebidBidFactory on every call, set up with a "smaato_cpm:"
 * pattern that formats a number to two decimals and with a new PrebidModule; the DiConstructor is
 * not used.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class CpmTargetingFactory implements ClassFactory<PrebidBidFactory> {

    private static final CpmTargetingFactory INSTANCE = new CpmTargetingFactory();

    private CpmTargetingFactory() {
    }

    @Override
    public final PrebidBidFactory get(DiConstructor diConstructor) {
        return new PrebidBidFactory("smaato_cpm:%.2f", new PrebidModule());
    }

    public static ClassFactory<PrebidBidFactory> getInstance() {
        return INSTANCE;
    }

}
