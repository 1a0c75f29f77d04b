/*
 * Builds the string key that both video repositories use to index requests, loaders and
 * presenters. It joins the publisher ID and the ad-space ID with "_".
 */
package com.smaato.soma.sdk.video.repository;

import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.AdRequest;
import com.smaato.soma.sdk.core.util.Joiner;

import java.util.Arrays;

public class VideoAdRepositoryKeyShaper {
    @NonNull
    private static final String KEY_DELIMITER = "_";

    /**
     * Reads both IDs from the request's ad settings. A request and a presenter with the same IDs
     * therefore map to the same key.
     */
    @NonNull
    public String shapeKey(@NonNull AdRequest adRequest) {
        return shapeKey(adRequest.getAdSettings().getPublisherId(), adRequest.getAdSettings().getAdSpaceId());
    }

    @NonNull
    public String shapeKey(@NonNull String publisherId, @NonNull String adSpaceId) {
        return Joiner.join(KEY_DELIMITER, Arrays.asList(publisherId, adSpaceId));
    }
}
