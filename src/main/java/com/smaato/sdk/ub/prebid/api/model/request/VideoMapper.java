/*
 * Produces the video section of a bid request for a fullscreen placement. map() picks the width
 * and height from the phone flag, fills fixed duration, linearity and MIME values plus a rewarded
 * flag, and builds through Video.buildWith, while subclasses supply skip, skip minimum and
 * rewarded. EMPTY answers null from map(), so callers must handle a request with no video section.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.util.MimeTypeUtils;
import com.smaato.sdk.ub.util.OpenRTBUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

abstract class VideoMapper {

    @NonNull
    final static VideoMapper EMPTY = new VideoMapper(false) {
        @Override
        final Video map() {
            // Null means no video section; this replaces the base map(), so the other overrides
            // below are never reached through it.
            return null;
        }

        @Override
        final int getSkipValue() {
            return 0;
        }

        @Override
        final int getSkipminValue() {
            return 0;
        }

        @Override
        final boolean isRewarded() {
            return false;
        }
    };

    private final boolean isPhone;

    VideoMapper(boolean isPhone) {
        this.isPhone = isPhone;
    }

    @Nullable
    Video map() {
        AdDimension dimension = OpenRTBUtils.specifyFullscreenAdDimension(isPhone);

        final Map<String, Object> ext = new HashMap<>();
        // The flag is sent as 1 or 0, and because buildWith rejects a null ext, this map is always
        // set.
        ext.put("rewarded", isRewarded() ? 1 : 0);

        return Video.buildWith(builder -> {
            builder.w = dimension.getWidth();
            builder.h = dimension.getHeight();
            builder.boxingallowed = 1;
            builder.startdelay = 0;
            // buildWith throws IllegalArgumentException unless skip is 0 or 1, so every subclass
            // must return one of these two values.
            builder.skip = getSkipValue();
            builder.skipmin = getSkipminValue();
            builder.linearity = 1;
            // An empty set passes buildWith's null check, but toJson leaves playbackmethod out of
            // the JSON because it is empty.
            builder.playbackmethod = Collections.emptySet();
            builder.protocols = Collections.singleton(11);
            builder.minduration = 5;
            builder.maxduration = 30;
            builder.mimes = Lists.toImmutableList(MimeTypeUtils.getSupportedMimeTypes(AdFormat.VIDEO));
            builder.ext = ext;
            builder.api = Collections.singleton(7);
        });
    }

    abstract int getSkipValue();

    abstract int getSkipminValue();

    abstract boolean isRewarded();
}
