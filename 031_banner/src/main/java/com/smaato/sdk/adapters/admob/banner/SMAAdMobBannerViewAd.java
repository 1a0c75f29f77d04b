/*
 * Connects one banner load from the banner SDK to a Google Mobile Ads mediation load callback.
 * loadAd stores the callback, sets up a BannerView with this object as its event listener and
 * starts the request. The view's events then arrive in the listener methods below: load results
 * and expiry go to the load callback, while impressions and clicks go to the
 * MediationBannerAdCallback returned on success. onDestroy detaches and destroys the view and
 * clears all three fields, so later events reach nothing.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

public class SMAAdMobBannerViewAd implements BannerView.EventListener {
    private static final String TAG = SMAAdMobBannerViewAd.class.getSimpleName();
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    private MediationBannerAdCallback bannerAdCallback;
    BannerView bannerView;

    public void loadAd(@NonNull final String adSpaceId,
                       @NonNull final String adapterVersion,
                       @NonNull final BannerAdSize bannerAdSize,
                       @NonNull final Context context,
                       @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        bannerView = new BannerView(context);
        // Turning auto reload off means the view makes only the request started below and does not
        // refresh itself.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        // The listener is set before loadAd, so the load result reaches this object.
        bannerView.setEventListener(this);
        Log.d(TAG, "Load Smaato banner ad...");
        bannerView.setMediationAdapterVersion(adapterVersion);
        // The Play services version code is converted to a string and reported as the network SDK
        // version.
        bannerView.setMediationNetworkSDKVersion(String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        bannerView.setMediationNetworkName(SMAAdMobSmaatoBannerAdapter.class.getSimpleName());
        bannerView.loadAd(adSpaceId, bannerAdSize);
    }

    public void onAdLoaded(@NonNull final BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad loaded.");
        // The MediationBannerAd passed in returns the loaded BannerView as its view. The callback
        // that comes back is kept for the impression and click reports.
        bannerAdCallback = mediationAdLoadCallback.onSuccess(() -> bannerView);
    }

    public void onAdFailedToLoad(@NonNull final BannerView bannerView, @NonNull final BannerError bannerError) {
        final String errorMessage = "Smaato banner ad failed to load. Error: " + bannerError.toString();
        Log.e(TAG, errorMessage);
        mediationAdLoadCallback.onFailure(createAdError(bannerError, errorMessage));
    }

    public void onAdImpression(@NonNull final BannerView bannerView) {
        // This needs onAdLoaded to have run first. Before that, or after onDestroy,
        // bannerAdCallback is null.
        bannerAdCallback.reportAdImpression();
    }

    public void onAdClicked(@NonNull final BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad clicked.");
        // Each click is reported as three events in order: opened, clicked, then left application.
        bannerAdCallback.onAdOpened();
        bannerAdCallback.reportAdClicked();
        bannerAdCallback.onAdLeftApplication();
    }

    public void onAdTTLExpired(@NonNull final BannerView bannerView) {
        final String message = "Smaato banner ad expired.";
        Log.d(TAG, message);
        // Expiry is reported through the load callback as an invalid request error, not through
        // bannerAdCallback.
        mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(message));
    }

    public void onDestroy() {
        // The check covers onDestroy called before loadAd, or called a second time.
        if (bannerView != null) {
            // The listener is cleared before destroy so that no event raised during teardown
            // reaches this object.
            bannerView.setEventListener(null);
            bannerView.destroy();
        }
        mediationAdLoadCallback = null;
        bannerAdCallback = null;
        bannerView = null;
    }

    /**
     * Maps NO_AD_AVAILABLE to code 3, NETWORK_ERROR to 2, INVALID_REQUEST to 1 and any other value
     * to 0, with one shared domain. For example, a network failure gives AdError(2, message,
     * domain).
     */
    public static AdError createAdError(@NonNull final BannerError bannerError,
                                        final String message) {
        switch (bannerError) {
            case NO_AD_AVAILABLE:
                return new AdError(3, message, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(2, message, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(1, message, "com.smaato.android.sdk");
            default:
                return new AdError(0, message, "com.smaato.android.sdk");
        }
    }
}
