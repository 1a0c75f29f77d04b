/*
 * Validates and dispatches Unified Bidding prebid requests for banner, interstitial and rewarded
 * ads, and routes each response back to the caller's listener. Each request method checks its
 * arguments, the publisher id and that a format set is registered for its presenter class, and
 * reports any failure straight to the listener as a UBBidRequestError. Otherwise performRequest
 * builds an AdTypeStrategy, stores a weak reference to the listener in pendingListeners under the
 * strategy's unique key, and hands everything to the PrebidBidder. The bidder's callback removes
 * that entry and, through WeakListenerErrorConsumer, delivers the bid or error if the listener is
 * still reachable.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.ad.UserInfoSupplier;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.Pair;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.collections.Maps;
import com.smaato.sdk.core.util.fi.BiFunction;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.ub.config.PrebidConfigRepository;
import com.smaato.sdk.ub.prebid.PrebidBidder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PrebidRequestManager {

    @NonNull
    private final String publisherId;

    @NonNull
    private final Logger logger;

    /**
     * Ad formats each presenter class may bid for; a presenter class with no entry here makes its
     * request fail with UBError.MISSING_DEPENDENCY.
     */
    @NonNull
    private final Map<Class<? extends AdPresenter>, Set<AdFormat>> adFormatsByPresenter;

    @NonNull
    private final PrebidBidder prebidApi;

    /**
     * Listeners awaiting a bid, keyed by AdTypeStrategy.getUniqueKeyForType(), supplied by the
     * constructor's caller who may also hold this map; because the references are weak, a listener
     * nothing else holds can be collected before its result arrives, and the result is then
     * dropped.
     */
    @NonNull
    final Map<String, WeakReference<UnifiedBidding.PrebidListener>> pendingListeners;

    @NonNull
    private final PrebidConfigRepository config;

    /**
     * Turns a presenter class plus the list from buildParams into the AdTypeStrategy whose unique
     * key identifies the pending request.
     */
    @NonNull
    private final BiFunction</* adPresenterClass=*/Class<? extends AdPresenter>, /*strategy params=*/List<?>, AdTypeStrategy> strategyFactory =
            StrategyFactory.getInstance();

    @NonNull
    private final SharedKeyValuePairsHolder keyValuePairsHolder;

    @NonNull
    private final UserInfoSupplier userInfoSupplier;

    /**
     * Every dependency goes through requireNonNull, so a null argument fails here; an empty
     * publisherId is still accepted and only rejected when a bid is requested.
     */
    PrebidRequestManager(@NonNull String publisherId,
                         @NonNull Logger logger,
                         @NonNull Map<Class<? extends AdPresenter>, Set<AdFormat>> adFormatsByPresenter,
                         @NonNull PrebidBidder prebidApi,
                         @NonNull PrebidConfigRepository config,
                         @NonNull Map<String, WeakReference<UnifiedBidding.PrebidListener>> pendingListeners,
                         @NonNull SharedKeyValuePairsHolder keyValuePairsHolder,
                         @NonNull UserInfoSupplier userInfoSupplier) {
        this.publisherId = Objects.requireNonNull(publisherId);
        this.logger = Objects.requireNonNull(logger);
        this.adFormatsByPresenter = Maps.toImmutableMap(Objects.requireNonNull(adFormatsByPresenter));
        this.prebidApi = Objects.requireNonNull(prebidApi);
        this.config = Objects.requireNonNull(config);
        this.pendingListeners = Objects.requireNonNull(pendingListeners);
        this.keyValuePairsHolder = Objects.requireNonNull(keyValuePairsHolder);
        this.userInfoSupplier = Objects.requireNonNull(userInfoSupplier);
    }

    final void requestBannerBid(@NonNull String adSpaceId,
                                @NonNull UBBannerSize bannerSize,
                                @NonNull UnifiedBidding.PrebidListener prebidListener) {
        // A null listener throws here, before validation, since every failure path below reports
        // through this listener.
        Objects.requireNonNull(prebidListener);
        // validateParams returns true when something is missing, so this branch is the failure
        // path; an empty adSpaceId also lands here, without a log line.
        if (validateParams(Pair.of(bannerSize, "bannerSize"),
                Pair.of(prebidListener, "prebidListener"))
                || TextUtils.isEmpty(adSpaceId)) {
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.INVALID_REQUEST, publisherId, adSpaceId, bannerSize));
            return;
        }

        // An empty publisherId is reported as INVALID_REQUEST, with a log telling the caller to
        // enable Unified Bidding first.
        if (TextUtils.isEmpty(publisherId)) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Unified Bidding is not enabled. Please call UnifiedBidding.enable(YOUR_PUBLISHER_ID) first.");
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.INVALID_REQUEST, publisherId, adSpaceId, bannerSize));
            return;
        }

        // A missing entry for BannerAdPresenter is reported as MISSING_DEPENDENCY rather than
        // INVALID_REQUEST.
        final Set<AdFormat> adFormats = adFormatsByPresenter.get(BannerAdPresenter.class);
        if (adFormats == null) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Can't get prebid for %s." +
                    "Please check your dependencies to make sure that %s module is connected.", "BannerView", "smaato-sdk-banner");
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.MISSING_DEPENDENCY, publisherId, adSpaceId, bannerSize));
            return;
        }

        performRequest(publisherId, adSpaceId, BannerAdPresenter.class, adFormats, bannerSize, prebidListener);
    }

    final void requestInterstitialBid(@NonNull String adSpaceId,
                                      @NonNull UnifiedBidding.PrebidListener prebidListener) {
        // Same checks as the banner path minus the size, so every error here carries a null banner
        // size.
        if (validateParams(Pair.of(prebidListener, "prebidListener"))
                || TextUtils.isEmpty(adSpaceId)) {
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.INVALID_REQUEST, publisherId, adSpaceId, null));
            return;
        }

        if (TextUtils.isEmpty(publisherId)) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Unified Bidding is not enabled. Please call UnifiedBidding.enable(YOUR_PUBLISHER_ID) first.");
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.INVALID_REQUEST, publisherId, adSpaceId, null));
            return;
        }

        final Set<AdFormat> adFormats = adFormatsByPresenter.get(InterstitialAdPresenter.class);
        if (adFormats == null) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Can't get prebid for %s." +
                    "Please check your dependencies to make sure that %s module is connected.", "Interstitial", "smaato-sdk-interstitial");
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.MISSING_DEPENDENCY, publisherId, adSpaceId, null));
            return;
        }

        performRequest(publisherId, adSpaceId, InterstitialAdPresenter.class, adFormats, null, prebidListener);
    }

    final void requestRewardedBid(@NonNull String adSpaceId,
                                      @NonNull UnifiedBidding.PrebidListener prebidListener) {
        if (validateParams(Pair.of(prebidListener, "prebidListener"))
                || TextUtils.isEmpty(adSpaceId)) {
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.INVALID_REQUEST, publisherId, adSpaceId, null));
            return;
        }

        if (TextUtils.isEmpty(publisherId)) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Unified Bidding is not enabled. Please call UnifiedBidding.enable(YOUR_PUBLISHER_ID) first.");
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.INVALID_REQUEST, publisherId, adSpaceId, null));
            return;
        }

        // Rewarded requests look up RewardedAdPresenter and, like interstitials, pass no banner
        // size to the strategy params or the bidder.
        final Set<AdFormat> adFormats = adFormatsByPresenter.get(RewardedAdPresenter.class);
        if (adFormats == null) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Can't get prebid for %s." +
                    "Please check your dependencies to make sure that %s module is connected.", "RewardedInterstitial", "smaato-sdk-rewarded-ads");
            prebidListener.onPrebidResult(null, new UBBidRequestError(UBError.MISSING_DEPENDENCY, publisherId, adSpaceId, null));
            return;
        }

        performRequest(publisherId, adSpaceId, RewardedAdPresenter.class, adFormats, null, prebidListener);
    }

    private void performRequest(@NonNull String publisherId,
                                @NonNull String adSpaceId,
                                @NonNull Class<? extends AdPresenter> adPresenterClass,
                                @NonNull Set<AdFormat> adFormats,
                                @Nullable UBBannerSize bannerSize,
                                @NonNull UnifiedBidding.PrebidListener prebidListener) {
        final List<?> strategyParams = buildParams(publisherId, adSpaceId, bannerSize);
        final AdTypeStrategy adTypeStrategy = strategyFactory.apply(adPresenterClass, strategyParams);
        // Registered before requestBid so that a callback fired while requestBid is still running
        // finds the listener; a later request whose strategy yields the same key overwrites this
        // entry, so the first callback for that key delivers to the newer listener and any further
        // one finds nothing.
        pendingListeners.put(adTypeStrategy.getUniqueKeyForType(), new WeakReference<>(prebidListener));
        // User info and key-value pairs are fetched at the time of this call rather than when the
        // manager was built.
        prebidApi.requestBid(
                publisherId,
                adSpaceId,
                adFormats, adTypeStrategy,
                userInfoSupplier.get(),
                keyValuePairsHolder.getKeyValuePairs(),
                bannerSize,
                // delivers the result to the listener still registered for this request, if any
                (bid, error) -> Objects.onNotNull(pendingListeners.remove(adTypeStrategy.getUniqueKeyForType()),
                        WeakListenerErrorConsumer.create(bid, error)));
    }

    /**
     * Example: publisher "p1", space "s1" and no size give [p1, s1]; with a UBBannerSize whose
     * ordinal is 2 the list is [p1, s1, 2], so the size's enum position, not the size object,
     * reaches the strategy factory.
     */
    private static List<?> buildParams(@NonNull String publisherId, @NonNull String adSpaceId, @Nullable UBBannerSize bannerSize) {
        final List<?> strategyParams;
        if (bannerSize == null) {
            strategyParams = Lists.of(publisherId, adSpaceId);
        } else {
            strategyParams = Lists.of(publisherId, adSpaceId, bannerSize.ordinal());
        }
        return strategyParams;
    }

    /**
     * Starts fetching the prebid configuration for this manager's publisherId; the request methods
     * neither call this nor wait for it.
     */
    final void enable() {
        config.fetchConfig(publisherId);
    }

    /**
     * Collects the labels of all null values into one log message and returns true if any was
     * null; for example (null, "bannerSize") and (listener, "prebidListener") logs [bannerSize]
     * and returns true, while a null label throws.
     */
    private boolean validateParams(@NonNull Pair<?, String>... params) {
        final List<String> nullParams = new ArrayList<>();
        for (Pair<?, String> param : params) {
            if (param.first == null) {
                nullParams.add(Objects.requireNonNull(param.second));
            }
        }
        if (!nullParams.isEmpty()) {
            logger.error(LogDomain.UNIFIED_BIDDING, "Missing required parameter(s): %s", nullParams);
            return true;
        }
        return false;
    }

    /**
     * Reads the shared holder whose pairs performRequest attaches to each bid request.
     */
    @Nullable
    final KeyValuePairs getKeyValuePairs() {
        return keyValuePairsHolder.getKeyValuePairs();
    }

    /**
     * Null is passed to the holder as is.
     */
    final void setKeyValuePairs(@Nullable KeyValuePairs keyValuePairs) {
        keyValuePairsHolder.setKeyValuePairs(keyValuePairs);
    }

    /**
     * Maps a publisherId to a manager; subclasses supply the construction.
     */
    abstract static class RequestManagerFactory implements Function</* publisherId=*/String, PrebidRequestManager> {
    }
}
