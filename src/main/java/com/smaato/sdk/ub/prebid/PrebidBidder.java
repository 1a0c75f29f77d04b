/*
 * Entry point for a unified bidding request. requestBid checks its arguments, looks up the ad unit
 * config for the publisher, packs the arguments and the current UTC time into PrebidBidParams, and
 * hands both to PrebidLoader. The loader's result comes back through a PrebidResponseListener.
 * That listener uses this bidder's package-visible factory, reporter and report builder to turn a
 * success into a UBBid, or a failure into a reported UBBidRequestError, for the caller's
 * BidCallback.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.CurrentTimeProvider;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.UBBannerSize;
import com.smaato.sdk.ub.UBBid;
import com.smaato.sdk.ub.UBBidRequestError;
import com.smaato.sdk.ub.config.AdUnitConfig;
import com.smaato.sdk.ub.config.PrebidConfigRepository;
import com.smaato.sdk.ub.errorreporter.ErrorReporter;

import java.util.Set;

public class PrebidBidder {

	/**
	 * Package-visible rather than private because PrebidResponseListener reads these three fields
	 * directly.
	 */
	@NonNull
	final PrebidBidFactory  bidFactory;
	@NonNull
	final ErrorReporter     errorReporter;
	@NonNull
	final ErrorReportBuilder errorCreator;
	@NonNull
	private final PrebidLoader         bidExecutor;
	@NonNull
	private final PrebidConfigRepository configRepository;
	@NonNull
	private final PrebidErrorMapper            errorMapper;
	@NonNull
	private final CurrentTimeProvider timeProvider;

	PrebidBidder(@NonNull final PrebidLoader executor,
				 @NonNull final PrebidConfigRepository configs,
				 @NonNull final PrebidBidFactory factory,
				 @NonNull final PrebidErrorMapper mapper,
				 @NonNull final CurrentTimeProvider provider,
				 @NonNull final ErrorReporter reporter,
				 @NonNull final ErrorReportBuilder creator) {
		this.bidExecutor = Objects.requireNonNull(executor);
		this.configRepository = Objects.requireNonNull(configs);
		this.bidFactory = Objects.requireNonNull(factory);
		this.errorMapper = Objects.requireNonNull(mapper);
		this.timeProvider = Objects.requireNonNull(provider);
		this.errorReporter = Objects.requireNonNull(reporter);
		this.errorCreator = Objects.requireNonNull(creator);
	}

	public final void requestBid(
			@NonNull final String publisherId,
			@NonNull final String adSpaceId,
			@NonNull final Set<AdFormat> supportedAdFormats,
			@NonNull final AdTypeStrategy strategy,
			@NonNull final UserInfo userInfo,
			@Nullable final KeyValuePairs keyValuePairs,
			@Nullable final UBBannerSize banner,
			@NonNull final BidCallback callback) {

		// userInfo is not checked here, but the PrebidBidParams constructor rejects null for it;
		// keyValuePairs and banner may be null.
		Objects.requireNonNull(publisherId);
		Objects.requireNonNull(adSpaceId);
		Objects.requireNonNull(supportedAdFormats);
		Objects.requireNonNull(strategy);
		Objects.requireNonNull(callback);

		// The config is fetched once, and the same instance goes to the loader and to the
		// listener, so the floors used when pricing the bid come from the config the request was
		// loaded with.
		final AdUnitConfig config = configRepository.getAdUnitConfig(publisherId);
		final PrebidBidParams params = new PrebidBidParams(publisherId,
									adSpaceId,
									supportedAdFormats,
									strategy,
									userInfo,
									keyValuePairs,
									banner,
									this.timeProvider.currentMillisUtc());

		bidExecutor.load(params, config, PrebidResponseListener.create(this, callback, config));
	}

	public interface BidCallback {

		/**
		 * The listener passes a bid with a null error on success, or a null bid with an error on
		 * failure.
		 */
		void onResult(@Nullable UBBid bidInfo, @Nullable UBBidRequestError error);
	}
}
