/*
 * Base class for banner builders. buildImp fills a Banner.Builder through an ImpConsumer, using
 * the size that each subclass reports, and EMPTY stands for requests that need no banner.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.prebid.PrebidBidParams;

/**
 * Template for building a {@link Banner}
 */
abstract class ImpBuilder {

    /**
     * Overrides buildImp to return null without calling getSize, so the Imp gets no banner and the
     * 0x0 size is never reached through buildImp.
     */
    @NonNull
    static final ImpBuilder EMPTY = new ImpBuilder() {
        @Nullable
        @Override
        Banner buildImp(String impId, @NonNull PrebidBidParams request) {
            return null;
        }

        @NonNull
        @Override
        Size getSize(@NonNull PrebidBidParams request) {
            return new Size(0, 0);
        }
    };


    @Nullable
    Banner buildImp(String impId, @NonNull PrebidBidParams request) {
        Consumer<Banner.Builder> impConsumer = ImpConsumer.of(impId, getSize(request), request);
        return Banner.buildWith(impConsumer);
    }

    @NonNull
    abstract Size getSize(@NonNull PrebidBidParams request);
}
