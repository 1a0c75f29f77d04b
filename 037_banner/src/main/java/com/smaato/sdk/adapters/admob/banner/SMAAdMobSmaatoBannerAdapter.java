/*
 * Connects AdMob's custom-event banner mediation to a Smaato BannerView. requestBannerAd reads an
 * ad space id from the server parameter and maps AdMob's requested width and height to one of four
 * Smaato banner sizes. It then starts a load with auto-reload off, and any check that fails before
 * loading is reported at once as an invalid request. The inner listener turns the view's load,
 * failure, click and expiry callbacks into calls on the stored AdMob listener. onDestroy detaches
 * and destroys the view and drops that listener, so later events that would be forwarded are
 * discarded by their null checks.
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
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.ad.AdDimension;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;

import java.util.Map;

public class SMAAdMobSmaatoBannerAdapter implements CustomEventBanner {
    private static final String TAG = SMAAdMobSmaatoBannerAdapter.class.getSimpleName();
    private static final String SMA_ADMOB_BANNER_ADAPTER_VERSION = "1.0.0";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";

    @Nullable
    private BannerView smaBannerView;
    @Nullable private CustomEventBannerListener mBannerListener;

    @Override
    public void requestBannerAd(@NonNull Context context, @NonNull CustomEventBannerListener listener, @NonNull String serverParameter, @NonNull AdSize size, @NonNull MediationAdRequest mediationAdRequest, @NonNull Bundle customEventExtras) {
        // The listener is stored before validation so the early failure paths below can report
        // through it, and the inner listener reads this field rather than the parameter.
        mBannerListener = listener;

        String adSpaceId = null;

        Map<String, String> parametersMap = TextUtils.parseQuery(serverParameter);

        adSpaceId = parametersMap.get(AD_SPACE_ID_KEY);

        // A missing or empty id fails the request before any view is created, so onDestroy then
        // has no view to release.
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // Sizes must match one of the four dimensions exactly, with no scaling or nearest fit, so
        // any other width and height gives null.
        BannerAdSize adSize = getBannerAdSizeFromRequestedSize(size.getWidth(), size.getHeight());

        if(adSize == null){
            Log.e(TAG, "Adapter configuration error was detected. 'adSize' not available");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // A local view is fully configured and told to load before it is stored in the field at
        // the end of this method.
        BannerView smaBannerView = new BannerView(context);
        // With auto-reload disabled, the view loads only the single ad requested here.
        smaBannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        smaBannerView.setEventListener(new SMABannerViewEventListener());
        Log.d(TAG, "Load Smaato banner ad...");
        smaBannerView.setMediationAdapterVersion(SMA_ADMOB_BANNER_ADAPTER_VERSION);
        // The Google Play services version constant is reported to the view as the mediation
        // network SDK version, converted to a string.
        int adapterVersion = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        smaBannerView.setMediationNetworkSDKVersion(String.valueOf(adapterVersion));
        smaBannerView.setMediationNetworkName("SMAAdMobSmaatoBannerAdapter");
        smaBannerView.loadAd(adSpaceId, adSize);
        this.smaBannerView = smaBannerView;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // The event listener is removed before destroy so the view stops calling into this
        // adapter, and the field is nulled so a repeated onDestroy skips this block.
        Objects.onNotNull(smaBannerView, banner -> {
            banner.setEventListener(null);
            banner.destroy();
            smaBannerView = null;
        });
        mBannerListener = null;
    }

    /**
     * Returns null for any unsupported size, which requestBannerAd reports as
     * ERROR_CODE_INVALID_REQUEST.
     */
    @Nullable
    private BannerAdSize getBannerAdSizeFromRequestedSize(int width, int height) {
        if(width == AdDimension.XX_LARGE.getWidth() && height == AdDimension.XX_LARGE.getHeight()) {
            return BannerAdSize.XX_LARGE_320x50;
        } else if(width == AdDimension.MEDIUM_RECTANGLE.getWidth() && height == AdDimension.MEDIUM_RECTANGLE.getHeight()) {
            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if(width == AdDimension.LEADERBOARD.getWidth() && height == AdDimension.LEADERBOARD.getHeight()) {
            return BannerAdSize.LEADERBOARD_728x90;
        }else if(width == AdDimension.SKYSCRAPER.getWidth() && height == AdDimension.SKYSCRAPER.getHeight()) {
            return BannerAdSize.SKYSCRAPER_120x600;
        }
        return null;
    }

    /**
     * As a non-static inner class it reads the enclosing adapter's mBannerListener on each event,
     * so events that arrive after onDestroy are dropped by the null check.
     */
    class SMABannerViewEventListener implements BannerView.EventListener {

        @Override
        public void onAdLoaded(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad loaded.");
            Objects.onNotNull(mBannerListener, listener -> listener.onAdLoaded(bannerView));
        }

        @Override
        public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
            Log.e(TAG, "Smaato banner ad failed to load. Error: " + bannerError.toString());
            // AD_UNLOADED and INTERNAL_ERROR both become the AdMob internal error code, while
            // NO_AD_AVAILABLE and any value not listed become no fill.
            switch (bannerError) {
                case AD_UNLOADED:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
                    break;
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
                default:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
                    break;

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
            // One Smaato click produces three AdMob callbacks, in this order: clicked, opened,
            // then left application.
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            });
        }

        @Override
        public void onAdTTLExpired(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad expired.");
            // An expired ad is reported to AdMob as a load failure with the internal error code.
            Objects.onNotNull(mBannerListener, listener ->  listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }
    }

}
