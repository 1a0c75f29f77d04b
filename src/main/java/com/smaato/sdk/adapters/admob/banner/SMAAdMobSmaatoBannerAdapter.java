package com.smaato.sdk.adapters.admob.banner;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * AdMob banner entry point: checks setup, picks a Smaato size and hands the load to
 * SMAAdMobBannerViewAd.
 */
public class SMAAdMobSmaatoBannerAdapter extends SMAAdMobAdapter {

    private static final String TAG = SMAAdMobSmaatoBannerAdapter.class.getSimpleName();

    @Nullable
    private SMAAdMobBannerViewAd smaAdMobBannerViewAd;

    public void loadBannerAd(
            @NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
            @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        // While not initialised, this call first starts SDK initialisation with the application
        // context and then goes on to load.
        if (isNotInitialised(mediationBannerAdConfiguration)) {
            if (mediationBannerAdConfiguration.getContext().getApplicationContext() != null) {
                // The cast requires the application context to be an Application.
                initialiseSdk(mediationBannerAdConfiguration, (Application) mediationBannerAdConfiguration.getContext().getApplicationContext());
            } else {
                String errorMessage = "Publisher id for Banner ad can not be extracted. Please check your configuration on AdMob dashboard.";
                callback.onFailure(SMAAdError.createInvalidRequestError(errorMessage));
                return;
            }
        }

        String adSpaceId = extractAdspaceId(mediationBannerAdConfiguration);
        AdSize adSize = mediationBannerAdConfiguration.getAdSize();

        // A null or empty id fails the request before any view is created.
        if (TextUtils.isEmpty(adSpaceId)) {
            String message = "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.";
            Log.e(TAG, message);
            callback.onFailure(SMAAdError.createInvalidRequestError(message));
            return;
        }

        Log.i(TAG, "Requested ad size: " + adSize);

        // Used when AdMob passes no size.
        BannerAdSize smaatoBannerAdSize = BannerAdSize.XX_LARGE_320x50;
        if (adSize != null) {
            smaatoBannerAdSize = getBannerAdSizeFromRequestedSize(adSize.getWidth(), adSize.getHeight());
        }

        final SMAAdMobBannerViewAd bannerViewAd = new SMAAdMobBannerViewAd();
        smaAdMobBannerViewAd = bannerViewAd;
        smaAdMobBannerViewAd.loadAd(adSpaceId, smaatoBannerAdSize, mediationBannerAdConfiguration.getContext(), callback);

        // The action destroys the ad created by this load, and clears the field only if it still holds that ad.
        DestroyActionsList.add(() -> {
            bannerViewAd.onDestroy();
            if (smaAdMobBannerViewAd == bannerViewAd) {
                smaAdMobBannerViewAd = null;
            }
        });

    }

    /**
     * Smaato provides 3 sizes of banners (AdDimension.LEADERBOARD  AdDimension.MEDIUM_RECTANGLE AdDimension.SKYSCRAPER
     * it inspects adSize requested be Admob and maps to the biggest size which fits requested sdk size.
     *
     * @param width  requested width by Admob
     * @param height requested height by Admob
     * @return mapped banner size from Smaato
     */
    @NonNull
    @VisibleForTesting
    BannerAdSize getBannerAdSizeFromRequestedSize(int width, int height) {
        // Checked from tallest to shortest, so the first dimension that fits in both height and
        // width wins. Reordering changes the result for requests that fit several. A request
        // smaller than all three falls back to XX_LARGE_320x50.
        if (height >= AdDimension.SKYSCRAPER.getHeight() && width >= AdDimension.SKYSCRAPER.getWidth()) {
            return BannerAdSize.SKYSCRAPER_120x600;
        } else if (height >= AdDimension.MEDIUM_RECTANGLE.getHeight() && width >= AdDimension.MEDIUM_RECTANGLE.getWidth()) {
            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (height >= AdDimension.LEADERBOARD.getHeight() && width >= AdDimension.LEADERBOARD.getWidth()) {
            return BannerAdSize.LEADERBOARD_728x90;
        } else {
            return BannerAdSize.XX_LARGE_320x50;
        }
    }
}
