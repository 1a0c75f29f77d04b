/*
 * Abstract value describing one cached ad response, created through builder(), which returns the
 * concrete Builder whose build checks that every property is set.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.smaato.sdk.core.api.ApiAdResponse;

@AutoValue
public abstract class ResponseCacheItem {

    @NonNull
    public static Builder builder() {
        return new AutoValue_ResponseCacheItem.Builder();
    }

    @NonNull
    public abstract ApiAdResponse adResponse();

    @NonNull
    public String uniqueId() {
        // The ad response's session id is the key MultipleResponseCache matches on lookup, so
        // items sharing a session id cannot be told apart there.
        return adResponse().getSessionId();
    }

    @NonNull
    public abstract String adSpaceId();

    @NonNull
    public abstract String publisherId();

    public abstract long requestTimestamp();

    @AutoValue.Builder
    public static abstract class Builder {
        @NonNull
        public abstract Builder setAdResponse(@Nullable ApiAdResponse adResponse);
        @NonNull
        public abstract Builder setAdSpaceId(@Nullable String adSpaceId);
        @NonNull
        public abstract Builder setPublisherId(@Nullable String publisherId);
        @NonNull
        public abstract Builder setRequestTimestamp(long requestTimestamp);
        @NonNull
        public abstract ResponseCacheItem build();
    }
}
