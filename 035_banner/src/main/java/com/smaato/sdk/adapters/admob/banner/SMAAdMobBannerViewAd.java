/*
 * Bridges a Smaato BannerView into AdMob mediation. loadAd creates the view, turns off auto
 * reload, registers this object as its listener and starts the load. The view's events then arrive
 * at the listener methods: load success or failure goes to the stored load callback, while
 * impressions and clicks go to the banner callback that onSuccess returns. bannerAdCallback is
 * only assigned in onAdLoaded, so the impression and click handlers depend on a successful load
 * having happened first. onDestroy detaches and destroys the view and drops every reference.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

public class SMAAdMobBannerViewAd implements BannerView.EventListener {
    public MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    public MediationBannerAdCallback bannerAdCallback;
    public BannerView bannerView;

    public void loadAd(@NonNull final String adspaceId,
                @NonNull final BannerAdSize bannerAdSize,
                @NonNull final Context context,
                @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        bannerView = new BannerView(context);

        // With reload off, the view fetches only the single ad requested by this call, and each
        // further ad needs a new loadAd.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        // The listener is set before loadAd so that no load event can arrive while no listener is
        // attached.
        bannerView.setEventListener(this);

        Log.d(SMAAdMobBannerViewAd.class.getSimpleName(), "Load Smaato banner ad...");

        bannerView.setMediationAdapterVersion("20.3.0");
        Log.i("GoogleAdMobVersion: ", MobileAds.getVersionString());
        Log.i("GoogleApiAvailability", "20.3.0");
        bannerView.setMediationNetworkSDKVersion("20.3.0");
        bannerView.setMediationNetworkName("SMAAdMobSmaatoBannerAdapter");
        bannerView.loadAd(adspaceId, bannerAdSize);
    }

    @Override
    public void onAdLoaded(@NonNull final BannerView bannerView) {
        Log.d(SMAAdMobBannerViewAd.class.getSimpleName(), "Smaato banner ad loaded.");
        // The lambda serves as the MediationBannerAd, handing AdMob the loaded view, and the
        // callback returned by onSuccess is kept for the later impression and click events.
        bannerAdCallback = mediationAdLoadCallback.onSuccess(() -> bannerView);
    }

    @Override
    public void onAdFailedToLoad(@NonNull final BannerView bannerView, @NonNull final BannerError bannerError) {
        String errorMessage = "Smaato banner ad failed to load. Error: " + bannerError.toString();
        Log.e(SMAAdMobBannerViewAd.class.getSimpleName(), errorMessage);
        // The Smaato error is translated into an AdMob error code by createAdError, and the log
        // text is reused as the message.
        mediationAdLoadCallback.onFailure(createAdError(bannerError, errorMessage));
    }

    @Override
    public void onAdImpression(@NonNull final BannerView bannerView) {
        // This uses the callback stored in onAdLoaded.
        bannerAdCallback.reportAdImpression();
    }

    @Override
    public void onAdClicked(@NonNull final BannerView bannerView) {
        Log.d(SMAAdMobBannerViewAd.class.getSimpleName(), "Smaato banner ad clicked.");
        // AdMob is given one click as three events in this order: opened, clicked, then left
        // application.
        bannerAdCallback.onAdOpened();
        bannerAdCallback.reportAdClicked();
        bannerAdCallback.onAdLeftApplication();
    }

    @Override
    public void onAdTTLExpired(@NonNull final BannerView bannerView) {
        Log.d(SMAAdMobBannerViewAd.class.getSimpleName(), "Smaato banner ad expired.");
        // Expiry goes to the load callback as an invalid-request failure, not to the banner
        // callback.
        mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Smaato banner ad expired."));
    }

    public void onDestroy() {
        // This check covers a call made before loadAd or a repeated call. The listener is cleared
        // before destroy so that the view sends no further events to this object.
        if (bannerView != null) {
            bannerView.setEventListener(null);
            bannerView.destroy();
        }
        mediationAdLoadCallback = null;
        bannerAdCallback = null;
        bannerView = null;
    }

    /**
     * Each Smaato error maps to an AdMob error code in the Smaato domain. For example,
     * NO_AD_AVAILABLE becomes ERROR_CODE_NO_FILL, and any value without its own case becomes
     * ERROR_CODE_INTERNAL_ERROR.
     */
    public static AdError createAdError(@NonNull BannerError bannerError, String errorMessage) {
        switch (bannerError) {
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, errorMessage, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, errorMessage, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
        }
    }
}
