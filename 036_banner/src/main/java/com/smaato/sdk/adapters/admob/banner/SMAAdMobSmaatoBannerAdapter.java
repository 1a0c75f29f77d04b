/*
 * Adapts AdMob custom-event banner requests to a Smaato BannerView. It reads the ad space id from
 * the server parameter, picks a banner size by aspect ratio, then creates and loads the view. An
 * inner listener relays the view's events to the AdMob listener. The listener and view fields are
 * set by requestBannerAd and cleared by onDestroy; callbacks that arrive after onDestroy find a
 * null listener and are dropped. A missing id or an unmatched size reports
 * ERROR_CODE_INVALID_REQUEST at once and creates no view.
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

    private static final String SMA_ADMOB_BANNER_ADAPTER_VERSION = "1.0.0";
    private static final String AD_SPACE_ID_KEY = "adSpaceId";
    private static final String TAG = SMAAdMobSmaatoBannerAdapter.class.getSimpleName();
    /**
     * Largest relative difference allowed between the requested and a candidate aspect ratio; 0.02
     * means 2 percent.
     */
    private static final float ALLOWABLE_ERROR = 0.02f;
    /**
     * Replaced on each request and nulled in onDestroy; every relay in the inner listener
     * null-checks it, so late callbacks are ignored.
     */
    @Nullable
    private CustomEventBannerListener mBannerListener;
    /**
     * Kept only so onDestroy can detach and destroy the view; stays null when a request fails
     * before a view is created.
     */
    @Nullable private BannerView smaBannerView;

    @Override
    public void requestBannerAd(@NonNull Context context, @NonNull CustomEventBannerListener listener,
                                @NonNull String serverParameter,
                                @NonNull AdSize size, @NonNull MediationAdRequest mediationAdRequest,
                                @NonNull Bundle customEventExtras) {

        // Stored first so both early-failure paths below can report through it.
        mBannerListener = listener;

        // The server parameter is parsed as a query string into a case-insensitive map, so a value
        // such as "adspaceid=123" still yields "123" for the key below.
        final Map<String, String> parametersMap = TextUtils.parseQueryToCaseInsensitiveMap(serverParameter);
        final String adSpaceId = parametersMap.get(AD_SPACE_ID_KEY);
        // Covers both a missing key (null) and an empty value.
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Only the ratio of width to height decides the size; the absolute dimensions are not
        // compared.
        final BannerAdSize adSize = getBannerAdSizeFromRequestedSize(size.getWidth(), size.getHeight());
        if (adSize == null) {
            Log.e(TAG, "Adapter configuration error was detected. 'adSize' not available");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        final BannerView smaBannerView = new BannerView(context);
        // With auto reload off, a new ad loads only through another requestBannerAd call.
        smaBannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        // The listener is attached before loadAd, so the load result is delivered to it.
        smaBannerView.setEventListener(new SMABannerViewEventListener());
        Log.d(TAG, "Load Smaato banner ad...");

        // Mediation details are set before loadAd. The Google Play services version code is sent
        // as the network SDK version string.
        smaBannerView.setMediationAdapterVersion(SMA_ADMOB_BANNER_ADAPTER_VERSION);
        final String googleVersionName = String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        smaBannerView.setMediationNetworkSDKVersion(googleVersionName);
        smaBannerView.setMediationNetworkName("SMAAdMobSmaatoBannerAdapter");
        smaBannerView.loadAd(adSpaceId, adSize);

        // The local view shadows this field. The field is assigned only on the success path, after
        // loadAd has been called.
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
        // The listener is detached before destroy, so this view sends no further callbacks into
        // the adapter.
        Objects.onNotNull(smaBannerView, banner -> {
            banner.setEventListener(null);
            banner.destroy();
            smaBannerView = null;
        });
        mBannerListener = null;
    }

    // Picks the Smaato banner size whose aspect ratio matches the requested one within ALLOWABLE_ERROR.
    @VisibleForTesting
    @Nullable
    protected BannerAdSize getBannerAdSizeFromRequestedSize(final int width, final int height) {
        BannerAdSize targetAdSize = null;

        // A zero width or height skips matching and returns null, which also avoids dividing by
        // zero.
        if (width != 0 && height != 0) {
            float currentAspectRatio = (float) width / height;

            // Relative difference is |1 - requested / candidate|. For example, a requested ratio
            // of 1.22 against a candidate of 1.2 gives about 0.017, below 0.02, so it matches;
            // 1.25 gives about 0.042 and does not. Candidates are tried in this order, and the
            // first match is returned.
            float diffRatio = Math.abs(1 - currentAspectRatio / AdDimension.SKYSCRAPER.getAspectRatio());
            if (diffRatio < ALLOWABLE_ERROR) {
                targetAdSize = BannerAdSize.SKYSCRAPER_120x600;
                return targetAdSize;
            }

            diffRatio = Math.abs(1 - currentAspectRatio / AdDimension.MEDIUM_RECTANGLE.getAspectRatio());
            if (diffRatio < ALLOWABLE_ERROR) {
                targetAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
                return targetAdSize;
            }

            diffRatio = Math.abs(1 - currentAspectRatio / AdDimension.XX_LARGE.getAspectRatio());
            if (diffRatio < ALLOWABLE_ERROR) {
                targetAdSize = BannerAdSize.XX_LARGE_320x50;
                return targetAdSize;
            }

            diffRatio = Math.abs(1 - currentAspectRatio / AdDimension.LEADERBOARD.getAspectRatio());
            if (diffRatio < ALLOWABLE_ERROR) {
                targetAdSize = BannerAdSize.LEADERBOARD_728x90;
                return targetAdSize;
            }
        }
        return targetAdSize;
    }

    private class SMABannerViewEventListener implements BannerView.EventListener {

        @Override
        public void onAdLoaded(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad loaded.");
            // The loaded BannerView itself is handed to AdMob as the view to display.
            Objects.onNotNull(mBannerListener, listener -> listener.onAdLoaded(bannerView));
        }

        @Override
        public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
            Log.e(TAG, "Smaato banner ad failed to load. Error: " + bannerError.toString());
                    // Smaato errors map to AdMob codes. INTERNAL_ERROR and AD_UNLOADED become
                    // internal error, INVALID_REQUEST becomes invalid request and NETWORK_ERROR
                    // becomes network error. NO_AD_AVAILABLE and any other value become no fill.
                    switch (bannerError) {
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
                    break;
            }

        }

        @Override
        public void onAdImpression(@NonNull BannerView bannerView) {

        }

        @Override
        public void onAdClicked(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad clicked.");
            // One click is reported as three AdMob events: clicked, opened, then left application.
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            });
        }

        @Override
        public void onAdTTLExpired(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad expired.");
            // Expiry is reported to AdMob as a load failure with the internal error code.
            Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }
    }
}
