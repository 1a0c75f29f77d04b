/*
 * Immutable value holding the parameters of a single prebid call together with the time it was
 * created. The constructor enforces the five required fields and leaves the targeting pairs and
 * banner size optional. equals and hashCode cover all eight fields, including the timestamp, so
 * two requests match only when they were built in the same millisecond with the same inputs.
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

public class PrebidRequest {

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
     * Creation time in milliseconds, set by PrebidProvider from the current UTC clock.
     */
    public final long timestamp;

    PrebidRequest(@NonNull String publisherId,
                  @NonNull String adSpaceId,
                  @NonNull Set<AdFormat> adFormats,
                  @NonNull AdTypeStrategy adTypeStrategy,
                  @NonNull UserInfo userInfo,
                  @Nullable KeyValuePairs keyValuePairs,
                  @Nullable UBBannerSize bannerSize,
                  long timestamp) {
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
    public boolean equals(Object o) {
        // The exact class match means an instance of a subclass never equals a PrebidRequest.
        if (this == o) return true; if (o == null || getClass() != o.getClass()) return false;

        PrebidRequest that = (PrebidRequest) o;

        if (timestamp != that.timestamp) return false;
        if (!publisherId.equals(that.publisherId)) return false;
        if (!adSpaceId.equals(that.adSpaceId)) return false;
        if (!adFormats.equals(that.adFormats)) return false;
        if (!adTypeStrategy.equals(that.adTypeStrategy)) return false;
        if (!userInfo.equals(that.userInfo)) return false;
        // The null-aware comparison treats two absent targeting maps as equal.
        if (keyValuePairs != null ? !keyValuePairs.equals(that.keyValuePairs) : that.keyValuePairs != null)
            return false;
        return bannerSize == that.bannerSize;
    }

    @Override
    public int hashCode() {
        int result = publisherId.hashCode();
        result = 31 * result + adSpaceId.hashCode();
        result = 31 * result + adFormats.hashCode();
        result = 31 * result + adTypeStrategy.hashCode();
        result = 31 * result + userInfo.hashCode();
        // Null optional fields contribute 0, which keeps the hash consistent with the null
        // handling in equals.
        result = 31 * result + (keyValuePairs != null ? keyValuePairs.hashCode() : 0);
        result = 31 * result + (bannerSize != null ? bannerSize.hashCode() : 0);
        // The long is folded into an int by XOR-ing its high and low 32 bits; for example, a
        // timestamp of 2^32 + 5 contributes 1 ^ 5 = 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
