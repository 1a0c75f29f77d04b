package com.smaato.sdk.nativead;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * What a native ad is loaded for: the ad space, and the mediation network that asks for it.
 */
public final class NativeAdRequest {

    @Nullable
    final String adSpaceId;
    /** The mediation parameters of the ad request, by their names in the request. */
    @NonNull
    final Map<String, String> mediationParameters;
    final boolean shouldReturnUrlsForImageAssets;

    private NativeAdRequest(@NonNull Builder builder) {
        adSpaceId = builder.adSpaceId;
        mediationParameters = new HashMap<>(builder.mediationParameters);
        shouldReturnUrlsForImageAssets = builder.shouldReturnUrlsForImageAssets;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String adSpaceId;
        private final Map<String, String> mediationParameters = new HashMap<>();
        private boolean shouldReturnUrlsForImageAssets;

        /**
         * The ad space, as declared in the publisher's account; required.
         */
        @NonNull
        public Builder adSpaceId(@NonNull String adSpaceId) {
            this.adSpaceId = adSpaceId;
            return this;
        }

        /**
         * The version of the mediation adapter that makes the request.
         */
        @NonNull
        public Builder mediationAdapterVersion(@NonNull String version) {
            mediationParameters.put("mediationadapterversion", version);
            return this;
        }

        /**
         * The SDK version of the mediation network that makes the request.
         */
        @NonNull
        public Builder mediationNetworkSdkVersion(@NonNull String version) {
            mediationParameters.put("mediationversion", version);
            return this;
        }

        /**
         * The name of the mediation network (adapter) that makes the request.
         */
        @NonNull
        public Builder mediationNetworkName(@NonNull String name) {
            mediationParameters.put("mediationname", name);
            return this;
        }

        /**
         * Whether the image assets come with their URIs only, without loading their drawables.
         */
        @NonNull
        public Builder shouldReturnUrlsForImageAssets(boolean shouldReturnUrlsForImageAssets) {
            this.shouldReturnUrlsForImageAssets = shouldReturnUrlsForImageAssets;
            return this;
        }

        @NonNull
        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
