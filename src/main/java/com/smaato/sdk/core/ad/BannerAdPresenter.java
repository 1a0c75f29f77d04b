/*
 * Interface for presenting a banner ad. Beyond AdPresenter, it adds one settable listener for what
 * happens to the banner once it is shown.
 */
package com.smaato.sdk.core.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Presents a banner ad.
 */
public interface BannerAdPresenter extends AdPresenter {

    void setListener(@Nullable Listener listener);

    /**
     * Told of what happens to a shown banner.
     */
    interface Listener {
        void onAdImpressed(@NonNull BannerAdPresenter presenter);

        void onAdClicked(@NonNull BannerAdPresenter presenter);

        void onAdError(@NonNull BannerAdPresenter presenter);

        void onTTLExpired(@NonNull BannerAdPresenter presenter);

        void onAdExpanded(@NonNull BannerAdPresenter presenter);

        void onAdUnload(@NonNull BannerAdPresenter presenter);

        /**
         * These two callbacks, unlike the rest, pass no presenter, so a listener shared by several
         * banners cannot tell which banner sent them.
         */
        void onAdResized();

        void onAdClosed();
    }
}
