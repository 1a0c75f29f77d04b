package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.prebid.PrebidBidParams;

/**
 * Adapts ImpConfig.fillImpBuilder to the Consumer interface: the ImpConfig, the impression id and
 * the bid params are bound up front, so callers only supply the builder.
 */
final class PrebidRequestConsumer implements Consumer<Imp.Builder> {
    private final ImpConfig impConfig;
    private final String impId;
    private final PrebidBidParams request;

    private PrebidRequestConsumer(ImpConfig impConfig, String impId, PrebidBidParams request) {
        this.impConfig = impConfig;
        this.impId = impId;
        this.request = request;
    }

    public static Consumer<Imp.Builder> create(ImpConfig impConfig, String impId, PrebidBidParams request) {
        return new PrebidRequestConsumer(impConfig, impId, request);
    }

    @Override
    public final void accept(Imp.Builder builder) {
        ImpConfig.fillImpBuilder(this.impConfig, this.impId, this.request, builder);
    }
}
