/*
 * Builds the package-private VideoAd behind the public Video interface. It takes the publisher id
 * and ad space id from the request's ad settings and the user info from the request itself. A
 * request whose settings lack either id is rejected by VideoAd's null checks.
 */
package com.smaato.sdk.video.ad;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdRequest;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.video.repository.VideoAdPresenter;

public final class VideoFactory {

    @NonNull
    public Video buildVideo(@NonNull Context context,
                            @NonNull Handler handler,
                            @NonNull Logger logger,
                            @NonNull VideoAdPresenter adPresenter,
                            @NonNull AdRequest adRequest) {
        return new VideoAd(context, handler, logger, adPresenter,
                adRequest.getAdSettings().getPublisherId(),
                adRequest.getAdSettings().getAdSpaceId(),
                adRequest.getUserInfo());
    }
}
