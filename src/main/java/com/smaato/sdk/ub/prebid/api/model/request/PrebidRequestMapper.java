/*
 * Assembles a complete PrebidRequestData from a PrebidRequest and the current Configuration. The
 * auction settings are fixed, the id is a fresh UUID, and the app, device, user and single
 * impression come from injected mappers. ext carries a client tag and, when defined, a
 * content-rating value. Regs is built from the COPPA, GDPR and CCPA sources as they stand at the
 * moment of the call.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.AdContentRating;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.RequestInfoMapper;
import com.smaato.sdk.core.ad.RequestInfoProvider;
import com.smaato.sdk.core.ccpa.CcpaDataStorage;
import com.smaato.sdk.core.gdpr.SomaGdprData;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.Supplier;
import com.smaato.sdk.ub.config.Configuration;
import com.smaato.sdk.ub.prebid.PrebidRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PrebidRequestMapper {

    @NonNull
    private final String defaultCurrency;
    @NonNull
    private final ImpMapper impMapper;
    @NonNull
    private final Supplier<UUID> uuidSupplier;
    @NonNull
    private final UserMapper userMapper;
    @NonNull
    private final AppMapper appMapper;
    @NonNull
    private final DeviceMapper deviceMapper;
    @NonNull
    private final SomaGdprData somaGdprData;
    @NonNull
    private final CcpaDataStorage ccpaDataStorage;
    @NonNull
    private final RequestInfoProvider requestInfoProvider;
    @NonNull
    private final RequestInfoMapper requestInfoMapper;

    PrebidRequestMapper(@NonNull String defaultCurrency,
                        @NonNull Supplier<UUID> uuidSupplier,
                        @NonNull UserMapper userMapper,
                        @NonNull AppMapper appMapper,
                        @NonNull DeviceMapper deviceMapper,
                        @NonNull ImpMapper impMapper,
                        @NonNull SomaGdprData somaGdprData,
                        @NonNull CcpaDataStorage ccpaDataStorage,
                        @NonNull RequestInfoProvider requestInfoProvider,
                        @NonNull RequestInfoMapper requestInfoMapper) {
        this.defaultCurrency = Objects.requireNonNull(defaultCurrency);
        this.uuidSupplier = Objects.requireNonNull(uuidSupplier);
        this.userMapper = Objects.requireNonNull(userMapper);
        this.impMapper = Objects.requireNonNull(impMapper);
        this.appMapper = Objects.requireNonNull(appMapper);
        this.deviceMapper = Objects.requireNonNull(deviceMapper);
        this.somaGdprData = Objects.requireNonNull(somaGdprData);
        this.ccpaDataStorage = Objects.requireNonNull(ccpaDataStorage);
        this.requestInfoProvider = Objects.requireNonNull(requestInfoProvider);
        this.requestInfoMapper = Objects.requireNonNull(requestInfoMapper);
    }

    /**
     * Each call draws a new UUID, so two calls with the same input produce different request and
     * impression ids.
     */
    @NonNull
    public PrebidRequestData map(@NonNull PrebidRequest prebidRequest, @NonNull Configuration configuration) {

        // A new map on every call. The builder copies it into an immutable map, so this instance
        // is not shared between requests.
        final Map<String, Object> ext = new HashMap<>();
        ext.put("client", "ubsdkandroid_21.5.5");

        final AdContentRating adContentRating = requestInfoProvider.getAdContentRating();
        // madcr is added only when a rating has been set; for MAX_AD_CONTENT_RATING_UNDEFINED the
        // key is absent from ext.
        if (adContentRating != AdContentRating.MAX_AD_CONTENT_RATING_UNDEFINED) {
            ext.put("madcr", requestInfoMapper.mapToApiValue(adContentRating));
        }

        // The lambda runs inside buildWith before validation, and the order of assignments
        // matters: later lines read builder fields set earlier.
        return PrebidRequestData.buildWith(it -> {
            // 0 lies within the [0, 1] range that build enforces.
            it.test = 0;
            it.at = 2; // 1 - first price auction, 2 - second price auction
            // allimps 0 is written to the JSON as is.
            it.allimps = 0;
            it.id = uuidSupplier.get().toString();
            // Ties the bid deadline to the configured timeout, so changing the configuration
            // changes tmax on the next request.
            it.tmax = configuration.getBidTimeoutMillis(); // the maximum amount of time in milliseconds to submit a bid
            it.app = appMapper.map(prebidRequest.publisherId);
            it.device = deviceMapper.map(prebidRequest.userInfo);
            it.user = userMapper.map(prebidRequest.userInfo, prebidRequest.keyValuePairs);
            // Exactly one currency is offered.
            it.cur = Collections.singletonList(defaultCurrency);
            // Reads it.id, so it must stay below the id assignment; moved above it, ImpMapper
            // would receive null and reject it. The result is wrapped in a one-element list.
            it.imp = Collections.singletonList(impMapper.map(it.id, prebidRequest));
            it.ext = ext;
            // Three-state value: null leaves gdpr out of the regs ext entirely, true becomes 1 and
            // false becomes 0.
            final Boolean gdprEnabled = somaGdprData.isGdprEnabled();
            // The US privacy string must be non-null, or the Regs constructor throws and the whole
            // mapping fails.
            it.regs = new Regs(SmaatoSdk.getCoppa() ? 1 : 0,
                    gdprEnabled == null ? null : Integer.valueOf(gdprEnabled ? 1 : 0),
                    ccpaDataStorage.getUsPrivacyString());
        });
    }
}
