/*
 * Connects AdMob custom-event banner mediation to a Smaato BannerView. requestBannerAd reads the
 * ad space id from the server parameter string, picks a Smaato size that fits the AdMob size and
 * starts a load. The inner listener then forwards Smaato events to the stored AdMob listener. Both
 * public fields are shared by the request, the inner listener and onDestroy; once onDestroy clears
 * them, any later callback finds a null listener and does nothing.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

import java.util.Map;

public class SMAAdMobSmaatoBannerAdapter implements CustomEventBanner {
    private static final String TAG = "SMAAdMobSmaatoBannerAdapter";

    @Nullable
    public BannerView smaBannerView;
    @Nullable
    public CustomEventBannerListener mBannerListener;

    @Override
    public void requestBannerAd(
            @NonNull Context context,
            @NonNull CustomEventBannerListener customEventBannerListener,
            @NonNull String serverParameter,
            @NonNull AdSize adSize,
            @NonNull MediationAdRequest mediationAdRequest,
            @NonNull Bundle serverParameters
    ) {
        // The listener is stored before validation so that the failure path below can also report
        // through it.
        mBannerListener = customEventBannerListener;
        // The server parameter is read as key/value pairs, and only the adSpaceId entry is used.
        final Map<String, String> parameters = TextUtils.parseQueryToCaseInsensitiveMap(serverParameter);
        final String adSpaceId = parameters.get("adSpaceId");

        // A missing or empty id ends the request with an invalid-request error before any view is
        // created, so smaBannerView is left unchanged.
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        Log.i(TAG, "Requested ad size: " + adSize);

        final int requestedHeight = adSize.getHeight();
        final int requestedWidth = adSize.getWidth();

        // Pick the largest Smaato banner size that fits into the requested size
        final BannerAdSize bannerAdSize;
        // Sizes are tried from largest to smallest and the first match wins, so a request big
        // enough for both skyscraper and medium rectangle gets the skyscraper. A request that
        // meets none of the three checks falls to 320x50, even if it is smaller than that.
        if (requestedHeight >= AdDimension.SKYSCRAPER.getHeight() && requestedWidth >= AdDimension.SKYSCRAPER.getWidth()) {
            bannerAdSize = BannerAdSize.SKYSCRAPER_120x600;
        } else if (requestedHeight >= AdDimension.MEDIUM_RECTANGLE.getHeight() && requestedWidth >= AdDimension.MEDIUM_RECTANGLE.getWidth()) {
            bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (requestedHeight >= AdDimension.LEADERBOARD.getHeight() && requestedWidth >= AdDimension.LEADERBOARD.getWidth()) {
            bannerAdSize = BannerAdSize.LEADERBOARD_728x90;
        } else {
            bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        }

        final BannerView bannerView = new BannerView(context);
        // Automatic reloading is turned off, so this view loads only through the single loadAd
        // call made per request.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        bannerView.setEventListener(new SMABannerViewEventListener());

        Log.d(TAG, "Load Smaato banner ad...");

        // Mediation metadata is reported to Smaato, and the network name is this adapter's log
        // tag.
        bannerView.setMediationAdapterVersion("com.google.android.gms:play-services-ads:18.2.0");
        bannerView.setMediationNetworkSDKVersion("com.google.android.gms:play-services-ads:18.2.0");
        bannerView.setMediationNetworkName(TAG);

        bannerView.loadAd(adSpaceId, bannerAdSize);

        // The view is kept after loadAd so that onDestroy can detach and release it.
        smaBannerView = bannerView;
    }

    /**
     * Resume and pause are not passed on to the Smaato view.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // The event listener is removed before destroy so that teardown cannot call back into this
        // adapter. When no view was created, only the AdMob listener is cleared.
        Objects.onNotNull(smaBannerView, view -> {
            view.setEventListener(null);
            view.destroy();
            smaBannerView = null;
        });
        mBannerListener = null;
    }

    /**
     * As an inner class, it reads the outer mBannerListener on every event, so clearing that field
     * silences all forwarding.
     */
    public class SMABannerViewEventListener implements BannerView.EventListener {
        @Override
        public void onAdLoaded(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad loaded.");
            // The Smaato view itself is handed to AdMob as the banner to display.
            Objects.onNotNull(mBannerListener, listener -> listener.onAdLoaded(bannerView));
        }

        @Override
        public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError error) {
            Log.e(TAG, "Smaato banner ad failed to load. Error: " + error.toString());
            // Smaato errors map to AdMob codes. AD_UNLOADED is reported as an internal error, and
            // any value not listed is reported as no fill.
            switch (error) {
                case INTERNAL_ERROR:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
                    break;
                case INVALID_REQUEST:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST));
                    break;
                case NETWORK_ERROR:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
                    break;
                case NO_AD_AVAILABLE:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
                    break;
                case AD_UNLOADED:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
                    break;
                default:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
            }
        }

        /**
         * Impressions are not forwarded to AdMob.
         */
        @Override
        public void onAdImpression(@NonNull BannerView bannerView) {
        }

        @Override
        public void onAdClicked(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad clicked.");
            // A single Smaato click is reported as a click, an open and leaving the app, in that
            // order.
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            });
        }

        @Override
        public void onAdTTLExpired(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad expired.");
            // An expired ad is reported to AdMob as a failed load with an internal error.
            Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }
    }
}
