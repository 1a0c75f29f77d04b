package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.prebid.PrebidBidParams;

/**
 * Adapts ImpConfig.buildImp to the Consumer interface: target, name and config are bound up front,
 * so callers only supply the builder.
 */
final class PrebidRequestConsumer implements Consumer {
    private final ImpConfig target;
    private final String name;
    private final PrebidBidParams config;

    private PrebidRequestConsumer(ImpConfig target, String name, PrebidBidParams config) {
        this.target = target;
        this.name = name;
        this.config = config;
    }

    public static Consumer create(ImpConfig target, String name, PrebidBidParams config) {
        return new PrebidRequestConsumer(target, name, config);
    }

    @Override
    public final void accept(Object builder) {
        // The argument must be an Imp.Builder, or the cast throws ClassCastException.
        ImpConfig.fillImpBuilder(this.target, this.name, this.config, (Imp.Builder) builder);
    }
}
