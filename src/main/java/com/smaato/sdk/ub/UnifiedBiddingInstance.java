/*
 * Holds one publisher's unified bidding setup and runs prebid requests. requestPrebid builds key
 * values from the publisher, ad space and optional banner size, and wraps them with the presenter
 * class into a UBAdTypeStrategy. It then hands that strategy, the user info and the shared
 * key-value pairs to the PrebidProvider on the io scheduler, and passes the result to the listener
 * on the UI thread. isMissingParameters checks inputs and logs every absent one by name.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.SdkConfiguration;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Pair;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.core.util.fi.BiFunction;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.flow.Flow;
import com.smaato.sdk.ub.config.ConfigurationProvider;
import com.smaato.sdk.ub.prebid.PrebidProvider;
import com.smaato.sdk.util.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UnifiedBiddingInstance {

    @NonNull
    final String publisherId;
    @NonNull
    final Logger logger;
    @NonNull
    final Map<Class<? extends AdPresenter>, Set<AdFormat>> supportedAdFormats;
    @NonNull
    final ConfigurationProvider configurationProvider;
    @NonNull
    final SharedKeyValuePairsHolder sharedKeyValuePairsHolder;
    @NonNull
    private final PrebidProvider prebidProvider;
    @NonNull
    private final SdkConfiguration sdkConfiguration;
    @NonNull
    private final Schedulers executors;

    /**
     * Pairs the presenter class with the key values, producing the strategy whose key separates
     * cached ad types.
     */
    @NonNull
    private final BiFunction<Class<? extends AdPresenter>, List<?>, AdTypeStrategy> adTypeStrategyProviderFunction = (adPresenterClass, params) -> {
        return new UBAdTypeStrategy(Objects.requireNonNull(adPresenterClass), Objects.requireNonNull(params));
    };

    UnifiedBiddingInstance(@NonNull String publisherId,
                           @NonNull Logger logger,
                           @NonNull Map<Class<? extends AdPresenter>, Set<AdFormat>> supportedAdFormats,
                           @NonNull PrebidProvider prebidProvider,
                           @NonNull ConfigurationProvider configurationProvider,
                           @NonNull SharedKeyValuePairsHolder sharedKeyValuePairsHolder,
                           @NonNull SdkConfiguration sdkConfiguration,
                           @NonNull Schedulers executors) {
        this.publisherId = Objects.requireNonNull(publisherId);
        this.logger = Objects.requireNonNull(logger);
        // A null map fails here; the map is stored via Maps.toImmutableMap.
        this.supportedAdFormats = Maps.toImmutableMap(Objects.requireNonNull(supportedAdFormats));
        this.prebidProvider = Objects.requireNonNull(prebidProvider);
        this.configurationProvider = Objects.requireNonNull(configurationProvider);
        this.sharedKeyValuePairsHolder = Objects.requireNonNull(sharedKeyValuePairsHolder);
        this.sdkConfiguration = Objects.requireNonNull(sdkConfiguration);
        this.executors = Objects.requireNonNull(executors);
    }

    /**
     * The publisherId argument, not the field, is used both in the key and in the request.
     */
    final void requestPrebid(@NonNull String publisherId,
                             @NonNull String adSpaceId,
                             @NonNull Class<? extends AdPresenter> adPresenterClass,
                             @NonNull Set<AdFormat> adFormats,
                             @Nullable UBBannerSize bannerSize,
                             @NonNull UnifiedBidding.PrebidListener listener) {
        Flow.fromCallable(() -> {
            // Without a size, the key has two parts. With a size, its ordinal is appended, so two
            // sizes for the same ad space get different keys, for example ending in _0 and _1.
            if (bannerSize == null) {
                return Lists.of(publisherId, adSpaceId);
            } else {
                return Lists.of(publisherId, adSpaceId, bannerSize.ordinal());
            }
        }).map(params -> adTypeStrategyProviderFunction.apply(adPresenterClass, params))
                .doOnNext(strategy -> prebidProvider.requestPrebid(publisherId, adSpaceId, adFormats, strategy, sdkConfiguration.getUserInfo(), sharedKeyValuePairsHolder.getKeyValuePairs(), bannerSize, (bid, error) -> {
                    // The provider's callback thread is not fixed here, so the result is re-posted
                    // to keep the listener on the UI thread.
                    Threads.runOnUi(() -> listener.onPrebidResult(bid, error));
                }))
                .subscribeOn(executors.io())
                .observeOn(executors.main())
                .subscribe();
    }

    /**
     * Example: pairs (null, "adSpaceId") and ("x", "publisherId") log "Missing required
     * parameter(s): [adSpaceId]" and return true. With no pairs, it returns false.
     */
    final boolean isMissingParameters(@NonNull Pair<?, String>... parameterSet) {
        final List<String> missingParameters = new ArrayList<>();
        for (Pair<?, String> parameter : parameterSet) {
            if (parameter.first() == null) {
                // An absent value whose name is also null throws here instead of being logged.
                missingParameters.add(Objects.requireNonNull(parameter.second()));
            }
        }
        if (missingParameters.isEmpty()) {
            return false;
        }
        logger.error(LogDomain.UNIFIED_BIDDING, "Missing required parameter(s): %s", missingParameters);
        return true;
    }

    /**
     * Named type for the publisher-id-to-instance function, so it can be registered and resolved
     * by its class.
     */
    abstract static class InitFunction implements Function<String, UnifiedBiddingInstance> {
    }
}
