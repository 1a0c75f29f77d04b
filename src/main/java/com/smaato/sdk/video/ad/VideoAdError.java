/*
 * Immutable value pairing a required VideoError with the request context it arose from. Only the
 * error is null-checked. Publisher id, ad space id and user info may each be null, so callers must
 * check those getters before use.
 */
package com.smaato.sdk.video.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.smaato.sdk.core.ad.UserInfo;
import com.smaato.sdk.core.util.Objects;

public final class VideoAdError {

    @NonNull
    private final VideoError videoError;
    @Nullable
    private final UserInfo userInfo;
    @Nullable
    private final String publisherId;
    @Nullable
    private final String adSpaceId;

    public VideoAdError(@NonNull VideoError videoError,
                        @Nullable String publisherId,
                        @Nullable String adSpaceId,
                        @Nullable UserInfo userInfo) {
        // Rejects a null error at construction, so getVideoError can keep its non-null promise.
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
