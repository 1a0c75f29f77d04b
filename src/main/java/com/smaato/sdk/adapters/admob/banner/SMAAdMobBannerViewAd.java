/*
 * Bridges a Smaato BannerView into Google's mediation banner callbacks. loadAd stores the load
 * callback, sets up a BannerView with auto-reload off and mediation details, registers this object
 * as its listener, and starts the load. The outcome arrives on the listener methods. A successful
 * load hands the view to the load callback and keeps the returned banner callback, which later
 * impressions and clicks are forwarded to. Failures are mapped to Google error codes by
 * createAdError. onDestroy detaches and destroys the view and nulls every field, so later events
 * do nothing.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

public class SMAAdMobBannerViewAd implements BannerView.EventListener {
    private static final String TAG = SMAAdMobBannerViewAd.class.getSimpleName();
    @Nullable
    BannerView bannerView;
    @Nullable
    private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    /**
     * Stays null until onSuccess returns a callback, so impressions or clicks before a successful
     * load are dropped, and onAdTTLExpired uses it to tell whether the load succeeded.
     */
    @Nullable
    private MediationBannerAdCallback bannerAdCallback;

    public void loadAd(
            @NonNull final String adSpaceId,
            @NonNull final BannerAdSize adSize,
            @NonNull final Context context,
            @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        bannerView = new BannerView(context);
        // With reload disabled, the view fetches only the ad this call asks for.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);

        bannerView.setEventListener(this);

        Log.d(TAG, "Load Smaato banner ad...");

        bannerView.setMediation(true);
        // The adapter version and the network SDK version both take the same build constant.
        bannerView.setMediationAdapterVersion(BuildConfig.ADMOB_VERSION_NAME);
        Log.i("GoogleApiAvailability", BuildConfig.ADMOB_VERSION_NAME);
        bannerView.setMediationNetworkSDKVersion(BuildConfig.ADMOB_VERSION_NAME);
        // The network name is the simple name of the banner adapter class, not of this class.
        bannerView.setMediationNetworkName(SMAAdMobSmaatoBannerAdapter.class.getSimpleName());

        // The result is delivered to onAdLoaded or onAdFailedToLoad below.
        bannerView.loadAd(adSpaceId, adSize);
    }

    @Override
    public void onAdLoaded(@NonNull final BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad loaded.");
        if (mediationAdLoadCallback != null) {
            // getView returns the view passed to this method rather than the field, so it does not
            // read the field that onDestroy sets to null.
            bannerAdCallback = mediationAdLoadCallback.onSuccess(new MediationBannerAd() {
                @NonNull
                @Override
                public View getView() {
                    return bannerView;
                }
            });
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
        String errorMessage = "Smaato banner ad failed to load. Error: " + bannerError.toString();
        Log.e(TAG, errorMessage);
        if (mediationAdLoadCallback != null) {
            mediationAdLoadCallback.onFailure(createAdError(bannerError, errorMessage));
        }
    }

    @Override
    public void onAdImpression(@NonNull BannerView bannerView) {
        if (bannerAdCallback != null) {
            bannerAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdClicked(@NonNull BannerView bannerView) {
        Log.d(TAG, "Smaato banner ad clicked.");
        if (bannerAdCallback != null) {
            // A click is reported to Google as three events in order: opened, clicked, then left
            // application.
            bannerAdCallback.onAdOpened();
            bannerAdCallback.reportAdClicked();
            bannerAdCallback.onAdLeftApplication();
        }
    }

    @Override
    public void onAdTTLExpired(@NonNull final BannerView bannerView) {
        String message = "Smaato banner ad expired.";
        Log.d(TAG, message);
        // Expiry before a successful load is reported through the load callback as an
        // invalid-request failure.
        if (mediationAdLoadCallback != null && bannerAdCallback == null) {
            mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError(message));
        }
    }

    /**
     * Detaching the listener before destroy keeps the view's events from reaching this object
     * while it is torn down.
     */
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.setEventListener(null);
            bannerView.destroy();
        }
        mediationAdLoadCallback = null;
        bannerAdCallback = null;
        bannerView = null;
    }

    /**
     * Each error carries the same domain string. For example, NO_AD_AVAILABLE becomes
     * ERROR_CODE_NO_FILL with the given message.
     */
    public static AdError createAdError(@NonNull BannerError bannerError, String errorMessage) {
        AdError adError;
        switch (bannerError) {
            case INVALID_REQUEST:
                adError = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, errorMessage, "com.smaato.android.sdk");
                break;
            case NETWORK_ERROR:
                adError = new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, errorMessage, "com.smaato.android.sdk");
                break;
            case NO_AD_AVAILABLE:
                adError = new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
                break;
            // Any BannerError other than the three named above is reported as an internal error.
            default:
                adError = new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
                break;
        }
        return adError;
    }
}
