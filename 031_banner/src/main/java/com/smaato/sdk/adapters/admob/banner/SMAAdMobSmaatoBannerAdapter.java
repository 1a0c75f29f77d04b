/*
 * Serves a mediation banner request. It reads the ad space id through the inherited
 * extractAdspaceId and fails the load callback at once if the id is empty. Otherwise it maps the
 * requested AdSize to a BannerAdSize and hands loading to a new SMAAdMobBannerViewAd. A teardown
 * action registered in DestroyActionsList destroys that object later. A new loadBannerAd call
 * replaces the held object in the field.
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
    private static final String TAG = SMAAdMobSmaatoBannerAdapter.class.getSimpleName();
    private SMAAdMobBannerViewAd smaAdMobBannerViewAd;

    @Override
    public void loadBannerAd(@NonNull final MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {

        final String adSpaceId = extractAdspaceId(mediationBannerAdConfiguration);
        final AdSize adSize = mediationBannerAdConfiguration.getAdSize();
        // Returning here means no view is created, and the callback gets only this failure.
        if (TextUtils.isEmpty(adSpaceId)) {
            final String message = "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.";
            Log.e(TAG, message);
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(message));
            return;
        }
        Log.i(TAG, "Requested ad size: " + adSize);
        // This 320x50 default stays when adSize is null or meets none of the three size checks.
        BannerAdSize bannerSize = BannerAdSize.XX_LARGE_320x50;
        if (adSize != null) {
            final int adWidth = adSize.getWidth();
            final int adHeight = adSize.getHeight();
            // The checks run in a fixed order: skyscraper, then medium rectangle, then
            // leaderboard. The first size whose height and width both fit wins. So a request too
            // short for a skyscraper but meeting medium rectangle bounds gets 300x250, even if it
            // is also wide enough for a leaderboard.
            if (adHeight >= AdDimension.SKYSCRAPER.getHeight() && adWidth >= AdDimension.SKYSCRAPER.getWidth()) {
                bannerSize = BannerAdSize.SKYSCRAPER_120x600;
            } else if (adHeight >= AdDimension.MEDIUM_RECTANGLE.getHeight() && adWidth >= AdDimension.MEDIUM_RECTANGLE.getWidth()) {
                bannerSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
            } else if (adHeight >= AdDimension.LEADERBOARD.getHeight() && adWidth >= AdDimension.LEADERBOARD.getWidth()) {
                bannerSize = BannerAdSize.LEADERBOARD_728x90;
            }
        }

        smaAdMobBannerViewAd = new SMAAdMobBannerViewAd();
        smaAdMobBannerViewAd.loadAd(adSpaceId, getSmaatoAdapterVersion(), bannerSize, mediationBannerAdConfiguration.getContext(), mediationAdLoadCallback);
        // The action reads the field when it runs, not when it is registered. It acts on whichever
        // object is stored there at that time, then clears the field.
        DestroyActionsList.add(() -> {
            smaAdMobBannerViewAd.onDestroy();
            smaAdMobBannerViewAd = null;
        });
    }
}
