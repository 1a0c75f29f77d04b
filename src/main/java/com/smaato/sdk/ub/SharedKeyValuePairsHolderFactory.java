/*
 * Stateless singleton factory that constructs a new SharedKeyValuePairsHolder on each get;
 * DiModuleConsumer registers it as a singleton named "UnifiedBidding", and
 * UnifiedBiddingInitFactory hands that holder to each PrebidRequestManager.
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class SharedKeyValuePairsHolderFactory implements ClassFactory<SharedKeyValuePairsHolder> {
    private static final SharedKeyValuePairsHolderFactory instance = new SharedKeyValuePairsHolderFactory();

    private SharedKeyValuePairsHolderFactory() {}

    @Override
    public final SharedKeyValuePairsHolder get(DiConstructor constructor) {
        return new SharedKeyValuePairsHolder();
    }

    public static ClassFactory<SharedKeyValuePairsHolder> getInstance() {
        return instance;
    }
}
