/*
 * Carries the failure category of a video ad request together with the publisher, ad space and
 * user info that were sent with it.
 */
package com.smaato.soma.sdk.video.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.soma.sdk.core.ad.UserInfo;
import com.smaato.soma.sdk.core.util.Objects;

public final class VideoAdError {

    @NonNull
    private final VideoError videoError;
    @Nullable
    private final String publisherId;
    @Nullable
    private final String adSpaceId;
    @Nullable
    private final UserInfo userInfo;

    /**
     * Only the error category is required; identifiers and user info may be null and are stored as
     * they are given.
     */
    public VideoAdError(@NonNull VideoError videoError, @Nullable String publisherId, @Nullable String adSpaceId, @Nullable UserInfo userInfo) {
        this.videoError = Objects.requireNonNull(videoError);
        this.publisherId = publisherId;
        this.adSpaceId = adSpaceId;
        this.userInfo = userInfo;
    }

    @Nullable
    public String getPublisherId() {
        return publisherId;
    }

    @Nullable
    public String getAdSpaceId() {
        return adSpaceId;
    }

    @NonNull
    public VideoError getVideoError() {
        return videoError;
    }

    @Nullable
    public UserInfo getUserInfo() {
        return userInfo;
    }

}
