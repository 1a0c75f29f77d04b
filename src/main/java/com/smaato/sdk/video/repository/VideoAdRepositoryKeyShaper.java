/*
 * Builds the string key under which the video repositories cache loads, presenters and listeners.
 * Both overloads go through the same join with "_", so a request and a presenter carrying equal
 * publisher and ad space ids map to the same key.
 */
package com.smaato.sdk.video.repository;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.util.Joiner;

import java.util.Arrays;

public class VideoAdRepositoryKeyShaper {

    @NonNull
    private static final String KEY_DELIMITER = "_";

    @NonNull
    public String shapeKey(@NonNull AdRequest adRequest) {
        return shapeKey(adRequest.getAdSettings().getPublisherId(), adRequest.getAdSettings().getAdSpaceId());
    }

    @NonNull
    public String shapeKey(@NonNull String publisherId, @NonNull String adSpaceId) {
        return Joiner.join(KEY_DELIMITER, Arrays.asList(publisherId, adSpaceId));
    }
}
