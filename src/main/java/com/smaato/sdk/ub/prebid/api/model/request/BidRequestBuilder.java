/*
 * Assembles the top-level bid request for one ad unit. The class holds the collaborators that
 * every request needs. buildBidRequest passes itself, the ad unit config, the bid parameters and
 * an extensions map with the client tag to BidRequestConsumer, which fills a BidRequest.Builder.
 * It then checks the filled builder and copies its values into an immutable BidRequest.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.gdpr.SomaGdprDataSource;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.core.util.fi.Supplier;
import com.smaato.sdk.ub.config.AdUnitConfig;
import com.smaato.sdk.ub.prebid.PrebidBidParams;

import java.util.HashMap;
import java.util.UUID;

public class BidRequestBuilder {

    /**
     * These fields are package-visible because BidRequestConsumer reads them directly while it
     * fills the builder.
     */
    @NonNull
    final String sourceId;
    @NonNull
    final Supplier<UUID> uuidSupplier;
    @NonNull
    final UserDataMapper userDataMapper;
    @NonNull
    final ImpConfig impConfig;
    @NonNull
    final AdRequestFactory adRequestFactory;
    @NonNull
    final SomaGdprDataSource gdprDataSource;
    @NonNull
    final DeviceInfoProvider deviceInfoProvider;

    BidRequestBuilder(@NonNull String sourceId, @NonNull SomaGdprDataSource gdprDataSource, @NonNull Supplier<UUID> uuidSupplier, @NonNull UserDataMapper userDataMapper, @NonNull AdRequestFactory adRequestFactory, @NonNull DeviceInfoProvider deviceInfoProvider, @NonNull ImpConfig impConfig) {
        this.sourceId = Objects.requireNonNull(sourceId);
        this.gdprDataSource = Objects.requireNonNull(gdprDataSource);
        this.uuidSupplier = Objects.requireNonNull(uuidSupplier);
        this.userDataMapper = Objects.requireNonNull(userDataMapper);
        this.impConfig = Objects.requireNonNull(impConfig);
        this.adRequestFactory = Objects.requireNonNull(adRequestFactory);
        this.deviceInfoProvider = Objects.requireNonNull(deviceInfoProvider);
    }

    @NonNull
    public final BidRequest buildBidRequest(@NonNull PrebidBidParams prebidParams, @NonNull AdUnitConfig adUnitConfig) {
        // A fresh map is made on each call, and the consumer stores this same map as the request's
        // extensions.
        final HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("client", "ubsdkandroid_21.0.0");
        Consumer<BidRequest.Builder> requestConsumer = BidRequestConsumer.create(this, adUnitConfig, prebidParams, extraParams);
        BidRequest.Builder builder = new BidRequest.Builder((byte) 0);
        requestConsumer.accept(builder);
        // The flag is unboxed in the range test below, so a missing value fails here with
        // NullPointerException.
        Objects.requireNonNull(builder.testFlag);
        // The test flag may only be 0 or 1
        if (builder.testFlag >= 0 && builder.testFlag <= 1) {
            // BidRequestConsumer always sets the flag to 0, so requests it fills take this branch.
            // Lists and the extensions map are copied into immutable forms, four list slots are
            // built from null, and the user may be null and is passed on as it is.
            return new BidRequest(Objects.requireNonNull(builder.requestId), builder.testFlag,
                    Objects.requireNonNull(builder.maxTimeout), Objects.requireNonNull(builder.auctionType),
                    Objects.requireNonNull(builder.allImps), Objects.requireNonNull(builder.app),
                    Objects.requireNonNull(builder.device),
                    Lists.toImmutableList(Objects.requireNonNull(builder.impressions)), Lists.toImmutableList(null),
                    Lists.toImmutableList(builder.blockedAdvertisers), Lists.toImmutableList(null),
                    Lists.toImmutableList(null), Maps.toImmutableMap(Objects.requireNonNull(builder.extensions)),
                    Objects.requireNonNull(builder.regulations), builder.user, (byte) 0);
        }
        // This is reached only when the flag is outside 0..1. For example, a flag of 2 gives the
        // message "parameter test = 2, should be within [0, 1]".
        throw new IllegalArgumentException(String.format("parameter test = %s, should be within [%s, %s]",
                builder.testFlag, 0, 1));
    }
}
