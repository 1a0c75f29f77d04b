/*
 * Fills a BidRequest.Builder for one bid. It sets fixed test, auction and all-impressions values,
 * a fresh request id, the config's timeout, app, device and user data from the builder's
 * collaborators, and a single impression. PrebidRequestConsumer fills the impression using the
 * request id set earlier in the same call, so the id must be assigned first. The regulations
 * combine the SDK-wide COPPA flag with the current GDPR state.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.config.AdUnitConfig;
import com.smaato.sdk.ub.prebid.PrebidBidParams;
import com.smaato.sdk.ub.prebid.api.model.response.Regulations;

import java.util.Collections;
import java.util.Map;

final class BidRequestConsumer implements Consumer<BidRequest.Builder> {
    private final BidRequestBuilder requestBuilder;
    private final AdUnitConfig config;
    private final PrebidBidParams prebidRequest;
    private final Map extraParams;

    private BidRequestConsumer(BidRequestBuilder requestBuilder, AdUnitConfig config, PrebidBidParams prebidRequest, Map extraParams) {
        this.requestBuilder = requestBuilder;
        this.config = config;
        this.prebidRequest = prebidRequest;
        this.extraParams = extraParams;
    }

    @Override
    public final void accept(BidRequest.Builder builderRequest) {
        builderRequest.testFlag = 0;
        builderRequest.auctionType = 2;
        builderRequest.allImps = 0;
        // Each call takes a new UUID from the supplier, so every request gets its own id.
        builderRequest.requestId = requestBuilder.uuidSupplier.get().toString();
        builderRequest.maxTimeout = config.getMaxTimeout();
        builderRequest.app = requestBuilder.adRequestFactory.createRequest(prebidRequest.publisherId);
        builderRequest.device = requestBuilder.deviceInfoProvider.buildDeviceInfo();
        builderRequest.user = requestBuilder.userDataMapper.mapUserData(prebidRequest.userInfo, prebidRequest.keyValuePairs);
        // A one-element list that holds only the builder's source id.
        builderRequest.blockedAdvertisers = Collections.singletonList(requestBuilder.sourceId);
        ImpConfig impConfig = requestBuilder.impConfig;
        String requestId = builderRequest.requestId;
        // The impression consumer needs the request id, so it is read only after it has been
        // assigned above.
        Objects.requireNonNull(requestId);
        Consumer<Imp.Builder> impConsumer = PrebidRequestConsumer.create(impConfig, requestId, prebidRequest);
        Imp.Builder impressionBuilder = new Imp.Builder();
        impConsumer.accept(impressionBuilder);
        // Each request has exactly one impression, built once the consumer has filled its builder.
        builderRequest.impressions = Collections.singletonList(impressionBuilder.build());
        // The map passed into create, which holds the client tag, becomes the extensions as it is.
        builderRequest.extensions = extraParams;
        // The first value is 1 when COPPA is on; the second is 1 when GDPR applies, 0 when it does
        // not, and null (left out) when the CMP has not said.
        Boolean gdprEnabled = requestBuilder.gdprDataSource.getSomaGdprData().isGdprEnabled();
        builderRequest.regulations = new Regulations(SmaatoSdk.getCoppa() ? 1 : 0, gdprEnabled == null ? null : Integer.valueOf(gdprEnabled ? 1 : 0));
    }

    public static BidRequestConsumer create(BidRequestBuilder requestBuilder, AdUnitConfig config, PrebidBidParams prebidRequest, Map extraParams) {
        return new BidRequestConsumer(requestBuilder, config, prebidRequest, extraParams);
    }
}
