/*
 * Fills a video request builder with the size of the whole device screen in pixels, fixed
 * defaults, the placement's skip values and the video MIME types.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.content.res.Resources;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.util.MimeTypes;

import java.util.Collections;

final class VideoPlacementConsumer implements Consumer<VideoAdRequest.VideoAdRequestBuilder> {

    private final VideoPlacement placement;

    private VideoPlacementConsumer(VideoPlacement placement) {
        this.placement = placement;
    }

    @Override
    public final void accept(VideoAdRequest.VideoAdRequestBuilder videoRequest) {
        // Resources.getSystem gives the system display metrics, so the size covers the whole
        // display rather than a view's area.
        videoRequest.width = Resources.getSystem().getDisplayMetrics().widthPixels;
        videoRequest.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        videoRequest.boxingAllowed = 1;
        videoRequest.startDelay = 0;
        // The placement's skip must be 0 or 1 or build rejects the request. skipMin is not
        // checked.
        videoRequest.skip = this.placement.getSkip();
        videoRequest.skipMin = this.placement.getSkipMin();
        videoRequest.linearity = 1;
        // The blocked-attribute set is empty, so toJson leaves battr out.
        videoRequest.blockedAttributes = Collections.emptySet();
        videoRequest.protocols = Collections.singleton(7);
        videoRequest.minDuration = 5;
        videoRequest.maxDuration = 30;
        videoRequest.mimes = Lists.toImmutableList(MimeTypes.getMimeTypesForFormat(AdFormat.VIDEO));
    }

    public static VideoPlacementConsumer create(VideoPlacement placement) {
        return new VideoPlacementConsumer(placement);
    }
}
