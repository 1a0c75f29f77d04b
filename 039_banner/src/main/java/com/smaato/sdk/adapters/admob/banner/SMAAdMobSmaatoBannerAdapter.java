/*
 * Connects the Google mobile ads custom-event banner mediation to a Smaato BannerView.
 * requestBannerAd stores the host listener, parses the publisher and adspace ids from the server
 * parameter, and maps the requested AdSize to one of four Smaato sizes. It then creates a
 * BannerView with automatic reload disabled and starts a load. A parse or size failure reports an
 * invalid-request failure at once and creates no view. The inner listener turns BannerView
 * callbacks into calls on the stored listener, each guarded against null, and onDestroy detaches
 * the listener, destroys the view and clears both fields.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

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

public class SMAAdMobSmaatoBannerAdapter implements CustomEventBanner {

    /**
     * Set on each requestBannerAd and cleared in onDestroy; the inner listener reads it when each
     * callback fires, so once it is null any later callbacks are dropped.
     */
    private @Nullable CustomEventBannerListener mBannerListener;

    private static final String TAG = SMAAdMobSmaatoBannerAdapter.class.getSimpleName();
    private static final String SMA_ADMOB_BANNER_ADAPTER_VERSION = "1.0.0";
    /**
     * Assigned only after loadAd has been called, so it holds the view from the latest request
     * that passed validation.
     */
    private @Nullable BannerView smaBannerView;

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // The event listener is removed before destroy, so nothing the view raises from then on
        // reaches this adapter.
        Objects.onNotNull(smaBannerView, banner -> {
            banner.setEventListener(null);
            banner.destroy();
            smaBannerView = null;
        });
        mBannerListener = null;
    }

    // CustomEventBanner implementation

    @Override
    public void requestBannerAd(@NonNull Context context,
                                @NonNull CustomEventBannerListener listener,
                                @NonNull String serverParameter,
                                @NonNull AdSize size,
                                @NonNull MediationAdRequest mediationAdRequest,
                                @NonNull Bundle customEventExtras) {
        this.mBannerListener = listener;

        // The returned array always has two entries, and both stay null when the parameter is
        // malformed.
        final String[] publisherInfo = fetchPublisherInfo(serverParameter);
        final String publisherId = publisherInfo[0];
        final String adspaceId = publisherInfo[1];

        if (TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(adspaceId)) {
            Log.e(TAG, "PublisherId and/or AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Only an exact width and height match counts; a requested size that matches none of the
        // four dimensions gives null and fails the request.
        final BannerAdSize adSize = getBannerAdSizeFromRequestedSize(size.getWidth(), size.getHeight());
        if (adSize == null) {
            Log.e(TAG, "Adapter configuration error was detected. 'adSize' not available");
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        BannerView smaBannerView = new BannerView(context);
        smaBannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED); // automatic ad reload is disabled
        smaBannerView.setEventListener(new SMABannerViewEventListener());

        Log.d(TAG, "Load Smaato banner ad...");
        smaBannerView.setMediationAdapterVersion(SMA_ADMOB_BANNER_ADAPTER_VERSION);
        smaBannerView.setMediationNetworkSDKVersion(String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        smaBannerView.setMediationNetworkName("SMAAdMobSmaatoBannerAdapter");

        smaBannerView.loadAd(publisherId, adspaceId, adSize);

        // The field is written after loadAd, so a callback delivered synchronously inside loadAd
        // runs while the field still holds its earlier value.
        this.smaBannerView = smaBannerView;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private helper methods
    ///////////////////////////////////////////////////////////////////////////

    private @Nullable
    BannerAdSize getBannerAdSizeFromRequestedSize(int adWidth, int adHeight) {
        // The four sizes are checked in this order and the first exact match is returned.
        if (adWidth == AdDimension.XX_LARGE.getWidth() && adHeight == AdDimension.XX_LARGE.getHeight()) {
            return BannerAdSize.XX_LARGE_320x50;
        }

        if (adWidth == AdDimension.MEDIUM_RECTANGLE.getWidth() && adHeight == AdDimension.MEDIUM_RECTANGLE.getHeight()) {
            return BannerAdSize.MEDIUM_RECTANGLE_300x250;
        }

        if (adWidth == AdDimension.LEADERBOARD.getWidth() && adHeight == AdDimension.LEADERBOARD.getHeight()) {
            return BannerAdSize.LEADERBOARD_728x90;
        }

        if (adWidth == AdDimension.SKYSCRAPER.getWidth() && adHeight == AdDimension.SKYSCRAPER.getHeight()) {
            return BannerAdSize.SKYSCRAPER_120x600;
        }

        return null;
    }

    // Smaato ad mob credentials should look like the following:
    // publisher_id=<publisher id>&adspace_id=<adspace id>

    @NonNull
    private String[] fetchPublisherInfo(String serverParameter) {
        // Both entries start null and are filled only when the parameter splits into exactly two
        // parts on the ampersand. For example, "publisher_id=11&adspace_id=13" gives {"11", "13"},
        // while "publisher_id=11" alone has one part and leaves both null. Keys are never
        // compared, so the first part always supplies the publisher id. For a part such as
        // "a=b=c", only the value up to the second equals sign is kept.
        String[] publisherInfo = new String[2];
        String[] serverParams = serverParameter.split("&");
        if (serverParams.length == 2) {
            String[] publisherIdPair = serverParams[0].split("=");
            String[] adspaceIdPair = serverParams[1].split("=");
            // a key without a value leaves the entry empty
            if (publisherIdPair.length >= 2 && adspaceIdPair.length >= 2) {
                publisherInfo[0] = publisherIdPair[1]; // publisher_id
                publisherInfo[1] = adspaceIdPair[1]; // adspace_id
            }
        }
        return publisherInfo;
    }

    class SMABannerViewEventListener implements BannerView.EventListener {

        /**
         * Private, so only this adapter creates the listener it attaches to each BannerView.
         */
        private SMABannerViewEventListener() {
        }

        @Override
        public void onAdLoaded(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad loaded.");
            // The BannerView itself is passed on as the view for the host to display.
            Objects.onNotNull(mBannerListener, listener -> listener.onAdLoaded(bannerView));
        }

        @Override
        public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
            Log.e(TAG, "Smaato banner ad failed to load. Error: " + bannerError.toString());

            // AD_UNLOADED and INTERNAL_ERROR both map to the internal-error code, and any enum
            // value not listed here falls through to no fill.
            switch (bannerError) {
                case AD_UNLOADED:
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
                default:
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
                    break;
            }
        }

        @Override
        public void onAdClicked(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad clicked.");

            // A single click is reported to the host as three events in this order: click, open,
            // and leaving the application.
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            });
        }

        public void onAdTTLExpired(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad expired.");
            // An expired ad is reported to the host as a load failure with the internal-error
            // code.
            Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }
    }
}
