/*
 * Adapts Smaato banner ads to AdMob's custom-event banner interface. requestBannerAd reads the ad
 * space id from the server parameter, maps the requested AdMob size to a Smaato size, and starts a
 * load on a new BannerView that has auto-reload turned off. The inner event listener translates
 * Smaato callbacks into AdMob listener calls through the shared mBannerListener field, so clearing
 * that field in onDestroy drops any later events. onDestroy also detaches the listener from the
 * view and destroys the view.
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

public class SMAAdMobSmaatoBannerAdapter implements CustomEventBanner {

    private static final String TAG = SMAAdMobSmaatoBannerAdapter.class.getSimpleName();

    /**
     * Set on every request and read at callback time by the inner listener; null before the first
     * request and after onDestroy.
     */
    @Nullable
    private CustomEventBannerListener mBannerListener;
    @Nullable
    private BannerView smaBannerView;

    @Override
    public void requestBannerAd(@NonNull Context context,
                                @NonNull CustomEventBannerListener listener,
                                @NonNull String serverParameter,
                                @NonNull AdSize size,
                                @NonNull MediationAdRequest mediationAdRequest,
                                @NonNull Bundle customEventExtras) {
        mBannerListener = listener;
        // The id comes from the query-style string configured in AdMob, looked up under the key
        // "adSpaceId"; a missing key or an empty value takes the failure branch below.
        final String adSpaceId = (String) TextUtils.parseQueryToCaseInsensitiveMap(serverParameter).get("adSpaceId");
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(
                    TAG,
                    "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            // Reports the failure at once and returns before any BannerView is created, so
            // onDestroy has nothing to tear down in this case.
            mBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        Log.i(TAG, "Requested ad size: " + String.valueOf(size));
        // Pick the largest Smaato banner size that fits into the requested AdMob size.
        final BannerAdSize adSize;
        // Both width and height must reach a dimension for it to match, and the checks run from
        // SKYSCRAPER down. A request tall enough for SKYSCRAPER but narrower than it still falls
        // through to the next check.
        if (size.getHeight() >= AdDimension.SKYSCRAPER.getHeight() &&
                size.getWidth() >= AdDimension.SKYSCRAPER.getWidth()) {
            adSize = BannerAdSize.SKYSCRAPER_120x600;
        } else if (size.getHeight() >= AdDimension.MEDIUM_RECTANGLE.getHeight() &&
                size.getWidth() >= AdDimension.MEDIUM_RECTANGLE.getWidth()) {
            adSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
        } else if (size.getHeight() >= AdDimension.LEADERBOARD.getHeight() &&
                size.getWidth() >= AdDimension.LEADERBOARD.getWidth()) {
            adSize = BannerAdSize.LEADERBOARD_728x90;
        } else {
            // Also chosen when the requested size matches none of the checks above, even if it is
            // smaller than this banner.
            adSize = BannerAdSize.XX_LARGE_320x50;
        }

        final BannerView smaBannerView = new BannerView(context);
        // Auto-reload stays off, so each ad shown is one that AdMob asked for through
        // requestBannerAd.
        smaBannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        smaBannerView.setEventListener(new SMABannerViewEventListener());

        Log.d(TAG, "Load Smaato banner ad...");
        smaBannerView.setMediationAdapterVersion(BuildConfig.VERSION_NAME);
        // The Play Services version code is sent as the mediation network's SDK version string.
        smaBannerView.setMediationNetworkSDKVersion(String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        smaBannerView.setMediationNetworkName("SMAAdMobSmaatoBannerAdapter");
        smaBannerView.loadAd(adSpaceId, adSize);
        // The field is assigned only after loadAd is called; the local variable of the same name
        // shadows the field up to this point.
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
        // Detaching the listener before destroy keeps the view from reporting events during
        // teardown.
        Objects.onNotNull(smaBannerView, bannerView -> {
            bannerView.setEventListener(null);
            bannerView.destroy();
            this.smaBannerView = null;
        });
        mBannerListener = null;
    }

    /**
     * As an inner class it reads the outer mBannerListener whenever a callback fires, not when it
     * is created.
     */
    final class SMABannerViewEventListener implements BannerView.EventListener {

        @Override
        public final void onAdLoaded(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad loaded.");
            Objects.onNotNull(mBannerListener, listener -> listener.onAdLoaded(bannerView));
        }

        @Override
        public final void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError error) {
            Log.e(TAG, "Smaato banner ad failed to load. Error: " + error.toString());
            // AD_UNLOADED and INTERNAL_ERROR both map to ERROR_CODE_INTERNAL_ERROR. Any error not
            // listed falls to default and is reported as ERROR_CODE_NO_FILL.
            switch (error) {
                case NO_AD_AVAILABLE: {
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
                    break;
                }
                case NETWORK_ERROR: {
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
                    break;
                }
                case AD_UNLOADED:
                case INTERNAL_ERROR: {
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
                    break;
                }
                case INVALID_REQUEST: {
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST));
                    break;
                }
                default: {
                    Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
                    break;
                }
            }
        }

        @Override
        public final void onAdImpression(@NonNull BannerView bannerView) {
        }

        @Override
        public final void onAdClicked(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad clicked.");
            // A single Smaato click is forwarded as three AdMob events, always in this order:
            // clicked, opened, left application.
            Objects.onNotNull(mBannerListener, listener -> {
                listener.onAdClicked();
                listener.onAdOpened();
                listener.onAdLeftApplication();
            });
        }

        @Override
        public final void onAdTTLExpired(@NonNull BannerView bannerView) {
            Log.d(TAG, "Smaato banner ad expired.");
            // An expired ad is reported to AdMob as a load failure with an internal error code.
            Objects.onNotNull(mBannerListener, listener -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        }
    }
}
