/*
 * Adapts the Smaato banner SDK to AdMob's custom-event banner contract. requestBannerAd reads the
 * ad space id from the server parameter and maps AdMob's requested size to a Smaato size. It then
 * configures a BannerView and starts the load. The inner event listener forwards each Smaato
 * result to the AdMob listener stored at request time. onDestroy releases the view and clears that
 * listener, so any later Smaato callback does nothing.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;

/**
 * The SMAAdMobSmaatoBannerAdapter handles the orchestration of requesting a banner ad from the Smaato SDK and passing that ad to AdMob for display.
 */
public class SMAAdMobSmaatoBannerAdapter implements CustomEventBanner {

    private static final String TAG = SMAAdMobSmaatoBannerAdapter.class.getSimpleName();
    /**
     * The view created by the latest request, kept so onDestroy can detach and destroy it; it
     * stays null if the request ended early.
     */
    @Nullable
    private BannerView smaBannerView;
    /**
     * Set at the start of every request and read by the inner event listener; null after
     * onDestroy, which turns every forwarded callback into a no-op.
     */
    @Nullable
    private CustomEventBannerListener mBannerListener;

    @Override
    public void requestBannerAd(@NonNull final Context context,
                                @NonNull final CustomEventBannerListener listener,
                                @NonNull final String serverParameter,
                                @NonNull final AdSize size,
                                @NonNull final MediationAdRequest mediationAdRequest,
                                @NonNull final Bundle customEventExtras)
    {
        // The listener is stored before validation, so it is kept even when the request fails just
        // below.
        mBannerListener = listener;

        final String adSpaceId = TextUtils.parseQueryToCaseInsensitiveMap(serverParameter).get("adSpaceId");
        // Smaato Ad Space Id is missing, cannot render the ad
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            // Reported synchronously, with no BannerView created, so smaBannerView keeps its
            // previous value.
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        final int width = size.getWidth();
        final int height = size.getHeight();

        Log.i(TAG, "Requested ad size: " + size);

        final BannerAdSize bannerAdSize = getBannerAdSizeFromRequestedSize(width, height);

        BannerView bannerView = new BannerView(context);
        // Auto-reload is turned off, so this view makes a single load per request.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        bannerView.setEventListener(new SMABannerViewEventListener());
        // Load the ad
        Log.d(TAG, "Load Smaato banner ad...");
        // Set external mediation meta information, before loading the ad
        bannerView.setMediationAdapterVersion(BuildConfig.ADMOB_VERSION_NAME);
        bannerView.setMediationNetworkSDKVersion(BuildConfig.ADMOB_VERSION_NAME);
        bannerView.setMediationNetworkName(SMAAdMobSmaatoBannerAdapter.class.getSimpleName());
        // Because the mediation setters above run first, their values are in place for this
        // request.
        bannerView.loadAd(adSpaceId, bannerAdSize);


        // The view is stored only after loadAd is called, and it is never attached to a layout
        // here; AdMob receives it through onAdLoaded.
        smaBannerView = bannerView;
    }

    /**
     * Each callback reaches AdMob only through mBannerListener, guarded by onNotNull, so events
     * that arrive after onDestroy are dropped.
     */
    private class SMABannerViewEventListener implements BannerView.EventListener
    {

        @Override
        public void onAdLoaded(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad loaded.");
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdLoaded(bannerView);
            });
        }

        @Override
        public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
            Log.e(TAG, "Smaato banner ad failed to load. Error: " + bannerError.toString());
            // Translates Smaato errors into AdMob request error codes. Both internal errors and
            // unloaded ads become ERROR_CODE_INTERNAL_ERROR, and NO_AD_AVAILABLE becomes
            // ERROR_CODE_NO_FILL.
            switch(bannerError) {

                case INTERNAL_ERROR:
                    Objects.onNotNull(mBannerListener, listener -> {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    });
                    break;
                case INVALID_REQUEST:
                    Objects.onNotNull(mBannerListener, listener -> {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    });
                    break;
                case NETWORK_ERROR:
                    Objects.onNotNull(mBannerListener, listener -> {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                    });
                    break;
                case NO_AD_AVAILABLE:
                    Objects.onNotNull(mBannerListener, listener -> {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    });
                    break;
                case AD_UNLOADED:
                    Objects.onNotNull(mBannerListener, listener -> {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    });
                    break;
                // Any error value not listed above is reported as no fill.
                default:
                    Objects.onNotNull(mBannerListener, listener -> {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    });
                    break;
            }
        }

        /**
         * Impressions are not forwarded to AdMob.
         */
        @Override
        public void onAdImpression(@NonNull BannerView bannerView) {}

        /**
         * One Smaato click is reported to AdMob as three events in a row: clicked, opened and left
         * application.
         */
        @Override
        public void onAdClicked(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad clicked.");
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            });
        }

        /**
         * An expired ad is reported to AdMob as a load failure with the internal error code.
         */
        @Override
        public void onAdTTLExpired(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad expired.");
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            });
        }
    }


    @Override
    public void onDestroy() {
        Objects.onNotNull(smaBannerView, bannerView -> {
            // The event listener is removed before destroy, so the view cannot call back into this
            // adapter while it is torn down.
            bannerView.setEventListener(null);
            bannerView.destroy();
            smaBannerView = null;
        });

        // Cleared even when no view exists, such as after a request with a missing ad space id.
        mBannerListener = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Checks the three Smaato sizes from skyscraper down to leaderboard and returns the first one
     * whose height and width both fit within the requested size. If none fits, it falls back to
     * XX_LARGE_320x50. For example, a request too narrow for the leaderboard and too short for the
     * other two falls through every branch and gets XX_LARGE_320x50.
     */
    @VisibleForTesting
    @NonNull
    BannerAdSize getBannerAdSizeFromRequestedSize(int width, int height){
        if (height >= AdDimension.SKYSCRAPER.getHeight() && width >= AdDimension.SKYSCRAPER.getWidth()){
            return BannerAdSize.SKYSCRAPER_120x600;
        } else if (height >= AdDimension.MEDIUM_RECTANGLE.getHeight() && width >= AdDimension.MEDIUM_RECTANGLE.getWidth()){
            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (height >= AdDimension.LEADERBOARD.getHeight() && width >= AdDimension.LEADERBOARD.getWidth()){
            return BannerAdSize.LEADERBOARD_728x90;
        }

        return BannerAdSize.XX_LARGE_320x50;
    }
}
