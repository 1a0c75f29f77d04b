/*
 * Base class for video placements. Subclasses supply the skip values, and buildRequest fills,
 * validates and returns a VideoAdRequest built from them.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.util.fi.Consumer;

abstract class VideoPlacement {

    @NonNull
    static final VideoPlacement defaultInstance = new VideoPlacement() {
        @Override
        final VideoAdRequest buildRequest() {
            return null;
        }

        @Override
        final int getSkip() {
            return 0;
        }

        @Override
        final int getSkipMin() {
            return 0;
        }
    };

    abstract int getSkip();

    abstract int getSkipMin();

    @Nullable
    VideoAdRequest buildRequest() {
        // The consumer reads this placement's skip values, and build throws if skip is not 0 or 1.
        Consumer<VideoAdRequest.VideoAdRequestBuilder> consumer = VideoPlacementConsumer.create(this);
        VideoAdRequest.VideoAdRequestBuilder builder = new VideoAdRequest.VideoAdRequestBuilder();
        consumer.accept(builder);
        return VideoAdRequest.VideoAdRequestBuilder.build(builder);
    }
}
