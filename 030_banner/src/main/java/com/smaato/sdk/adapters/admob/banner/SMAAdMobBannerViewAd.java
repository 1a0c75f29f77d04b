/*
 * Bridges a Smaato BannerView into AdMob's mediation callbacks. loadAd stores the AdMob load
 * callback, builds a BannerView with this object as its listener, tags it with mediation metadata
 * and starts the load. The listener methods then turn Smaato events into AdMob calls. Success,
 * failure and expiry go through the load callback. Impressions and clicks go through the per-ad
 * callback that onSuccess returns. onDestroy detaches and destroys the view and clears both
 * callbacks, so later events are ignored.
 */
package com.smaato.sdk.adapters.admob.banner;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.util.Objects;

public class SMAAdMobBannerViewAd implements BannerView.EventListener {
  private static final String TAG = SMAAdMobBannerViewAd.class.getSimpleName();

  @Nullable private MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
  @Nullable private MediationBannerAdCallback bannerAdCallback;
  BannerView bannerView;

  /**
   * Maps Smaato banner errors to AdMob request error codes, all under one domain string. For
   * example, NO_AD_AVAILABLE becomes ERROR_CODE_NO_FILL, and any value not listed falls to
   * ERROR_CODE_INTERNAL_ERROR.
   */
  public static AdError createAdError(@NonNull BannerError bannerError, String errorMessage){
    switch (bannerError) {
      case INVALID_REQUEST:
        return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, errorMessage, "com.smaato.android.sdk");
      case NETWORK_ERROR:
      return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, errorMessage, "com.smaato.android.sdk");
      case NO_AD_AVAILABLE:
      return new AdError(AdRequest.ERROR_CODE_NO_FILL, errorMessage, "com.smaato.android.sdk");
      default:
      return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, errorMessage, "com.smaato.android.sdk");
    }
  }

  public void loadAd(@NonNull String adSpaceId, @NonNull BannerAdSize bannerAdSize, @NonNull Context context,
                     @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
    this.mediationAdLoadCallback = mediationAdLoadCallback;

    bannerView = new BannerView(context);
    // Auto-reload is off, so each load comes from a loadAd call that has its own AdMob callback.
    bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
    // The listener is attached before bannerView.loadAd is called below, so the load result
    // reaches this object.
    bannerView.setEventListener(this);

    Log.d(TAG, "Load Smaato banner ad...");

    bannerView.setMediationAdapterVersion(BuildConfig.ADMOB_VERSION_NAME);
    Log.i(GoogleApiAvailability.class.getSimpleName(), BuildConfig.ADMOB_VERSION_NAME);
    bannerView.setMediationNetworkSDKVersion(BuildConfig.ADMOB_VERSION_NAME);
    bannerView.setMediationNetworkName(SMAAdMobSmaatoBannerAdapter.class.getSimpleName());
    bannerView.loadAd(adSpaceId, bannerAdSize);
  }

  // BannerView.EventListener

  @Override
  public void onAdLoaded(@NonNull BannerView bannerView) {
    Log.d(TAG, "Smaato banner ad loaded.");

    // onSuccess gets a MediationBannerAd whose view is this banner. The callback it returns is
    // stored for impression and click reporting. Until this runs, bannerAdCallback is null and
    // those events are dropped.
    Objects.onNotNull(mediationAdLoadCallback, it -> bannerAdCallback = it.onSuccess(() -> bannerView));
  }

  @Override
  public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
    String loadingErrorMessage = "Smaato banner ad failed to load. Error: " + bannerError.toString();
    Log.e(TAG, loadingErrorMessage);
    Objects.onNotNull(mediationAdLoadCallback, it -> it.onFailure(createAdError(bannerError, loadingErrorMessage)));
  }

  @Override
  public void onAdImpression(@NonNull BannerView bannerView) {
    Objects.onNotNull(bannerAdCallback, MediationAdCallback::reportAdImpression);
  }

  @Override
  public void onAdClicked(@NonNull BannerView bannerView) {
    Log.d(TAG, "Smaato banner ad clicked.");

    // One Smaato click is reported to AdMob as three calls in this order: opened, clicked, then
    // left application.
    Objects.onNotNull(bannerAdCallback, MediationAdCallback::onAdOpened);
    Objects.onNotNull(bannerAdCallback, MediationAdCallback::reportAdClicked);
    Objects.onNotNull(bannerAdCallback, MediationBannerAdCallback::onAdLeftApplication);
  }

  @Override
  public void onAdTTLExpired(@NonNull BannerView bannerView) {
    Log.d(TAG, "Smaato banner ad expired.");

    // Expiry is reported to AdMob as a load failure with an invalid-request error, through the
    // load callback rather than the per-ad one.
    Objects.onNotNull(mediationAdLoadCallback, it -> it.onFailure(SMAAdError.createInvalidRequestError("Smaato banner ad expired.")));
  }

  /**
   * The null check lets this run before loadAd or more than once. Clearing the listener before
   * destroying the view keeps late view events from reaching the callbacks.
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
}
