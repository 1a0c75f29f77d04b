/*
 * Builds the Video handed to a load listener. It copies the publisher id, ad space id and user
 * info out of the completed AdRequest into a new VideoAd.
 */
package com.smaato.soma.sdk.video.ad;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.smaato.soma.sdk.core.ad.AdRequest;
import com.smaato.soma.sdk.core.log.Logger;
import com.smaato.soma.sdk.video.repository.VideoAdPresenter;

public final class VideoFactory {

    @NonNull
    public Video buildVideo(@NonNull Context context, @NonNull Handler handler, @NonNull Logger logger, @NonNull VideoAdPresenter videoAdPresenter, @NonNull AdRequest adRequest) {
        // The VideoAd reads its identifiers from the request's AdSettings, so they match what was
        // sent to the repository.
        return new VideoAd(context, handler, logger, videoAdPresenter, adRequest.getAdSettings().getPublisherId(), adRequest.getAdSettings().getAdSpaceId(), adRequest.getUserInfo());
    }
}
