/*
 * Serves as the AdMob entry point for Smaato banners. loadBannerAd reads the ad space id from the
 * mediation configuration and fails the load at once if the id is empty. It then picks a Smaato
 * banner size from the size AdMob requested and hands loading to a new SMAAdMobBannerViewAd. A
 * teardown action registered with DestroyActionsList later calls that object's onDestroy and
 * clears the field.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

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
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        final String adSpaceId = extractAdspaceId(mediationBannerAdConfiguration);
        final AdSize requestedAdSize = mediationBannerAdConfiguration.getAdSize();

        // AdSpaceId needs to be configured on the AdMob dashboard.
        if (TextUtils.isEmpty(adSpaceId)) {
            final String adLoadingErrorMessage = "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.";
            Log.e(TAG, adLoadingErrorMessage);
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(adLoadingErrorMessage));
            return;
        }

        Log.i(TAG, "Requested ad size: " + requestedAdSize);

        // Falls back to 320x50 when AdMob supplies no size.
        BannerAdSize bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        if (requestedAdSize != null) {
            bannerAdSize = getBannerAdSizeFromRequestedSize(requestedAdSize.getWidth(), requestedAdSize.getHeight());
        }

        // Each call creates a fresh ad object and stores it in the field, replacing any earlier
        // one.
        smaAdMobBannerViewAd = new SMAAdMobBannerViewAd();
        smaAdMobBannerViewAd.loadAd(adSpaceId, bannerAdSize, mediationBannerAdConfiguration.getContext(), mediationAdLoadCallback);

        // Registers teardown with DestroyActionsList. The lambda reads the field when it runs, so
        // it acts on whichever ad object the field holds at that moment.
        DestroyActionsList.add(() -> {
            smaAdMobBannerViewAd.onDestroy();
            smaAdMobBannerViewAd = null;
        });
    }

    /**
     * Tests thresholds from the largest format down: skyscraper, then medium rectangle, then
     * leaderboard. Both width and height must reach a format's dimensions for it to match. The
     * first match wins; with none, the result is 320x50. For example, a slot tall and wide enough
     * for a medium rectangle but short of skyscraper height gets 300x250, even if it is also large
     * enough for a leaderboard.
     */
    @VisibleForTesting
    @NonNull
    BannerAdSize getBannerAdSizeFromRequestedSize(int widthOfSize, int heightOfSize) {
        BannerAdSize bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        if (heightOfSize >= AdDimension.SKYSCRAPER.getHeight()
                && widthOfSize >= AdDimension.SKYSCRAPER.getWidth()) {
            bannerAdSize = BannerAdSize.SKYSCRAPER_120x600;
        } else if (heightOfSize >= AdDimension.MEDIUM_RECTANGLE.getHeight()
                && widthOfSize >= AdDimension.MEDIUM_RECTANGLE.getWidth()) {
            bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (heightOfSize >= AdDimension.LEADERBOARD.getHeight()
                && widthOfSize >= AdDimension.LEADERBOARD.getWidth()) {
            bannerAdSize = BannerAdSize.LEADERBOARD_728x90;
        }
        return bannerAdSize;
    }
}
