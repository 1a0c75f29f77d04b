/*
 * Value object holding everything one bid request is built from: publisher and ad space ids,
 * accepted ad formats, ad type strategy, user info, optional key-value pairs and banner size, and
 * the request time. PrebidBidder creates it with the current UTC millis, and PrebidBidResponse
 * keeps it as the request it answered. Equality and hashing cover every field, timestamp included.
 */
package com.smaato.sdk.ub.prebid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.KeyValuePairs;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.ub.UBBannerSize;

import java.util.Set;

public final class PrebidBidParams {
	@NonNull
	public final String publisherId;
	@NonNull
	public final String adSpaceId;
	@NonNull
	public final Set<AdFormat> adFormats;
	@NonNull
	public final AdTypeStrategy adTypeStrategy;
	@NonNull
	public final UserInfo userInfo;
	@Nullable
	public final KeyValuePairs keyValuePairs;
	@Nullable
	public final UBBannerSize bannerSize;

	/**
	 * Milliseconds from PrebidBidder's CurrentTimeProvider at request time. Because equals
	 * compares it, two otherwise identical requests made at different moments are not equal.
	 */
	public final long timestamp;

	PrebidBidParams(
			@NonNull final String publisherId,
			@NonNull final String adSpaceId,
			@NonNull final Set<AdFormat> adFormats,
			@NonNull final AdTypeStrategy adTypeStrategy,
			@NonNull final UserInfo userInfo,
			@Nullable final KeyValuePairs keyValuePairs,
			@Nullable final UBBannerSize bannerSize,
			final long timestamp) {
		// The five non-null fields fail fast here, while keyValuePairs and bannerSize may stay
		// null.
		this.publisherId = Objects.requireNonNull(publisherId);
		this.adSpaceId = Objects.requireNonNull(adSpaceId);
		this.adFormats = Objects.requireNonNull(adFormats);
		this.adTypeStrategy = Objects.requireNonNull(adTypeStrategy);
		this.userInfo = Objects.requireNonNull(userInfo);
		this.keyValuePairs = keyValuePairs;
		this.bannerSize = bannerSize;
		this.timestamp = timestamp;
	}

	@Override
	public final boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final PrebidBidParams other = (PrebidBidParams) o;

		if (timestamp != other.timestamp) return false;
		if (!publisherId.equals(other.publisherId)) return false;
		if (!adSpaceId.equals(other.adSpaceId)) return false;
		if (!adFormats.equals(other.adFormats)) return false;
		if (!adTypeStrategy.equals(other.adTypeStrategy)) return false;
		if (!userInfo.equals(other.userInfo)) return false;
		if (keyValuePairs != null ? !keyValuePairs.equals(other.keyValuePairs) : other.keyValuePairs != null)
			return false;
		// bannerSize is compared by reference, so equality needs the very same instance or both
		// null.
		return bannerSize == other.bannerSize;
	}

	@Override
	public final int hashCode() {
		int result = publisherId.hashCode();
		result = 31 * result + adSpaceId.hashCode();
		result = 31 * result + adFormats.hashCode();
		result = 31 * result + adTypeStrategy.hashCode();
		result = 31 * result + userInfo.hashCode();
		result = 31 * result + (keyValuePairs != null ? keyValuePairs.hashCode() : 0);
		result = 31 * result + (bannerSize != null ? bannerSize.hashCode() : 0);
		// The long is folded to an int by XORing its high and low halves: 4294967301 (high 1, low
		// 5) gives 4.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}
}
