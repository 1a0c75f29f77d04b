/*
 * Builds the video object of a full-screen impression request. The screen size is read from the
 * system display metrics on each call. The skip settings and rewarded flag come from each
 * subclass's constructor, and the other fields are fixed. EMPTY overrides buildVideo to return
 * null, so a caller can hold a builder even where no video is wanted.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.ub.util.MimeTypes;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the full-screen {@link Video} of an impression; subclasses give the skip rules.
 */
abstract class VideoBuilder {

    /**
     * When no video applies: buildVideo gives null.
     */
    @NonNull
    static final VideoBuilder EMPTY = new VideoBuilder(0, 0, false) {
        @Nullable
        @Override
        Video buildVideo() {
            return null;
        }
    };

    /**
     * Subclasses pass skip 1 with skipMin 5 for interstitials and skip 0 with skipMin 0 for
     * rewarded video.
     */
    private final int skip;
    private final int skipMin;
    private final boolean rewarded;

    VideoBuilder(int skip, int skipMin, boolean rewarded) {
        this.skip = skip;
        this.skipMin = skipMin;
        this.rewarded = rewarded;
    }

    @Nullable
    Video buildVideo() {
        // System display metrics give the whole screen in pixels rather than the size of any view,
        // and they are read again on every call.
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        final Map<String, Object> ext = new HashMap<>();
        // The rewarded flag is written into ext as the number 1 or 0, not as a JSON boolean.
        ext.put("rewarded", rewarded ? 1 : 0);
        return Video.buildWith(builder -> {
            builder.w = displayMetrics.widthPixels;
            builder.h = displayMetrics.heightPixels;
            builder.boxingallowed = 1;
            builder.startdelay = 0;
            builder.skip = skip;
            builder.skipmin = skipMin;
            builder.linearity = 1;
            builder.playbackmethod = Collections.emptySet();
            builder.protocols = Collections.singleton(11);
            builder.minduration = 5;
            builder.maxduration = 30;
            builder.mimes = Lists.toImmutableList(MimeTypes.getMimeTypesForFormat(AdFormat.VIDEO));
            builder.ext = ext;
            builder.api = Collections.singleton(7);
        });
    }
}
