/*
 * Serves as AdMob's entry point for Smaato banners. It reads the adspace id from the mediation
 * configuration and fails the load at once if the id is empty. Otherwise it picks a Smaato banner
 * size from the requested AdMob size and hands the load to a new SMAAdMobBannerViewAd. Finally it
 * registers a cleanup action with DestroyActionsList that destroys that view ad and clears the
 * field.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.smaato.sdk.adapters.admob.DestroyActionsList;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.adapters.admob.SMAAdMobAdapter;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.util.TextUtils;

public class SMAAdMobSmaatoBannerAdapter extends SMAAdMobAdapter {
    public SMAAdMobBannerViewAd smaAdMobBannerViewAd;

    @Override
    public void loadBannerAd(@NonNull final MediationBannerAdConfiguration mediationBannerAdConfiguration,
                                @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        final String adspaceId = extractAdspaceId(mediationBannerAdConfiguration);
        final AdSize adSize = mediationBannerAdConfiguration.getAdSize();

        // When the id is empty, the load fails with an invalid-request error and no view is
        // created.
        if (TextUtils.isEmpty(adspaceId)) {
            final String errorMessage = "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.";
            Log.e(SMAAdMobSmaatoBannerAdapter.class.getSimpleName(), errorMessage);
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
            return;
        }

        Log.i(SMAAdMobSmaatoBannerAdapter.class.getSimpleName(), "Requested ad size: " + adSize);

        //Defaults to 320x50

        BannerAdSize bannerAdSize = BannerAdSize.XX_LARGE_320x50;

        // If AdMob passes no size, the 320x50 default is kept.
        if (adSize != null) {

            final int width = adSize.getWidth();
            final int height = adSize.getHeight();

            // The sizes are tested in a fixed order and the first one whose height and width both
            // fit inside the request wins. A request that fits both the skyscraper and the medium
            // rectangle gets the skyscraper, and a request that fits none gets 320x50.
            if(height >= AdDimension.SKYSCRAPER.getHeight() && width >= AdDimension.SKYSCRAPER.getWidth())
                bannerAdSize = BannerAdSize.SKYSCRAPER_120x600;
            else if(height >= AdDimension.MEDIUM_RECTANGLE.getHeight() && width >= AdDimension.MEDIUM_RECTANGLE.getWidth())
                bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
            else if(height >= AdDimension.LEADERBOARD.getHeight() && width >= AdDimension.LEADERBOARD.getWidth())
                bannerAdSize = BannerAdSize.LEADERBOARD_728x90;
            else
                bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        }

        // Every load replaces the field with a new view ad.
        this.smaAdMobBannerViewAd = new SMAAdMobBannerViewAd();
        smaAdMobBannerViewAd.loadAd(adspaceId, bannerAdSize, mediationBannerAdConfiguration.getContext(), mediationAdLoadCallback);

        // The action reads the field when it runs, not when it is registered. It therefore
        // destroys whichever view ad the field holds at that moment and then sets the field to
        // null.
        DestroyActionsList.add(() -> {
            smaAdMobBannerViewAd.onDestroy();
            smaAdMobBannerViewAd = null;
        });
    }
}
