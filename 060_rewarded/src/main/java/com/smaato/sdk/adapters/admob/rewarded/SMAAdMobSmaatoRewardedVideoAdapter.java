/*
 * Connects AdMob's rewarded video mediation API to the Smaato rewarded interstitial SDK. AdMob
 * first calls initialize, which stores its listener and reports success straight away. loadAd then
 * reads the ad space id from the server parameters and asks Smaato to load, passing an inner event
 * listener. Smaato's callbacks arrive on that listener, which keeps the loaded ad for showVideo
 * and forwards each event to the stored AdMob listener, translating Smaato error kinds into AdMob
 * error codes. onDestroy clears the ad, the event listener and the AdMob listener.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

public class SMAAdMobSmaatoRewardedVideoAdapter implements MediationRewardedVideoAdAdapter {

    private static final String TAG = SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName();
    /**
     * Created lazily by loadAd and reused by later loads until onDestroy clears it.
     */
    private @Nullable RewardedInterstitialEventListener eventListener;
    /**
     * Set only by the event listener's onAdLoaded; while it is null, showVideo does nothing.
     */
    private @Nullable RewardedInterstitialAd rewardedInterstitialAd;
    private @Nullable MediationRewardedVideoAdListener mediationRewardedVideoAdListener;
    /**
     * Set at the end of initialize and never reset, not even by onDestroy.
     */
    private boolean isInitialized;

    @Override
    public void initialize(@NonNull Context context,
                           @NonNull MediationAdRequest adRequest,
                           @NonNull String appId,
                           @NonNull MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           @NonNull Bundle serverParameters, @NonNull Bundle mediationExtras) {
        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;
        // initialize does no Smaato setup, so it reports success every time it is called.
        mediationRewardedVideoAdListener.onInitializationSucceeded(this);

        isInitialized = true;
    }

    @Override
    public void loadAd(@NonNull MediationAdRequest adRequest, @NonNull Bundle serverParameters, @NonNull Bundle mediationExtras) {
        // Reusing the existing instance means repeated loads share one callback object.
        eventListener = (eventListener == null)
                ? new RewardedInterstitialEventListener()
                : eventListener;

        // The ad space id is passed as a query string in the "parameter" server value
        String adSpaceId = TextUtils.parseQueryToCaseInsensitiveMap(serverParameters.getString("parameter")).get("adSpaceId");
        // The lookup is case-insensitive, so a "parameter" value of "ADSPACEID=123" yields "123".
        // A missing or empty id fails the load as an invalid request, and Smaato is never called.
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "Adapter configuration error was detected.");
            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> listener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST));
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            return;
        }

        Log.d(TAG, "Loading Smaato rewarded video ad...");

        // The mediation details are set again before every load. The reported network SDK version
        // is the Play Services version-code constant.
        RewardedInterstitial.setMediationNetworkSDKVersion(String.valueOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        RewardedInterstitial.setMediationNetworkName(SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName());
        RewardedInterstitial.setMediationAdapterVersion(BuildConfig.VERSION_NAME);
        // The outcome arrives later, on eventListener's onAdLoaded or onAdFailedToLoad.
        RewardedInterstitial.loadAd(adSpaceId, eventListener);
    }

    @Override
    public void showVideo() {
        // A call made before a load completes, or after the ad stops being available, is ignored
        // and sends no callback to AdMob.
        if (rewardedInterstitialAd != null && rewardedInterstitialAd.isAvailableForPresentation()) {
            rewardedInterstitialAd.showAd();
        }
    }

    @Override
    public void onResume() {
        //no impl
    }

    @Override
    public void onPause() {
        //no impl
    }

    @Override
    public void onDestroy() {
        // isInitialized stays true, and the AdMob listener stays null until initialize runs again.
        rewardedInterstitialAd = null;
        eventListener = null;
        mediationRewardedVideoAdListener = null;
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * A non-static inner class, so each callback can write the adapter's ad field and reach its
     * AdMob listener.
     */
    final class RewardedInterstitialEventListener implements EventListener {

        @Override
        public final void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            Log.d(TAG, "Smaato rewarded video ad loaded.");

            // The ad is stored before AdMob is notified, so a showVideo call made from AdMob's
            // onAdLoaded finds it.
            SMAAdMobSmaatoRewardedVideoAdapter.this.rewardedInterstitialAd = rewardedInterstitialAd;

            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                listener.onAdLoaded(SMAAdMobSmaatoRewardedVideoAdapter.this);
            });
        }

        @Override
        public final void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError) {
            Log.d(TAG, "Smaato rewarded video ad failed to load. Error: " + rewardedRequestError.getRewardedError().toString());

            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                listener.onAdFailedToLoad(
                        SMAAdMobSmaatoRewardedVideoAdapter.this,
                        mapToAdMobErrorCode(rewardedRequestError.getRewardedError())
                );
            });
        }

        @Override
        public final void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError) {
            Log.d(TAG, "Smaato rewarded video ad error. Error: " + rewardedError.toString());
            // Errors that happen after loading are reported to AdMob as load failures, using the
            // same error mapping.
            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                listener.onAdFailedToLoad(
                        SMAAdMobSmaatoRewardedVideoAdapter.this,
                        mapToAdMobErrorCode(rewardedError)
                );
            });
        }

        @Override
        public final void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            Log.d(TAG, "Smaato rewarded video ad closed.");

            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                listener.onAdClosed(SMAAdMobSmaatoRewardedVideoAdapter.this);
            });
        }

        @Override
        public final void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            Log.d(TAG, "Smaato rewarded video ad clicked.");

            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                listener.onAdClicked(SMAAdMobSmaatoRewardedVideoAdapter.this);
                // Every click is also reported as leaving the application.
                listener.onAdLeftApplication(SMAAdMobSmaatoRewardedVideoAdapter.this);
            });
        }

        @Override
        public final void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            Log.d(TAG, "Smaato rewarded video ad opened.");
            Log.d(TAG, "Smaato rewarded video ad started.");

            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                // A single Smaato start event becomes two AdMob events, opened and then video
                // started.
                listener.onAdOpened(SMAAdMobSmaatoRewardedVideoAdapter.this);
                listener.onVideoStarted(SMAAdMobSmaatoRewardedVideoAdapter.this);
            });
        }

        @Override
        public final void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            Log.d(TAG, "Smaato rewarded video ad reward.");

            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                // Completion is reported before the reward. The reward always has an empty type
                // and an amount of 1, whatever the ad reports.
                listener.onVideoCompleted(SMAAdMobSmaatoRewardedVideoAdapter.this);
                listener.onRewarded(SMAAdMobSmaatoRewardedVideoAdapter.this, new RewardItem() {
                    @Override
                    public final String getType() {
                        return "";
                    }

                    @Override
                    public final int getAmount() {
                        return 1;
                    }
                });
            });
        }

        @Override
        public final void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
            // Expiry is reported as an internal-error load failure. The stored ad is not cleared,
            // so showVideo still depends on isAvailableForPresentation.
            Log.d(TAG, "Smaato rewarded video ad expired.");
            Objects.onNotNull(mediationRewardedVideoAdListener, listener -> {
                listener.onAdFailedToLoad(
                        SMAAdMobSmaatoRewardedVideoAdapter.this,
                        AdRequest.ERROR_CODE_INTERNAL_ERROR
                );
            });
        }

        /**
         * Maps three Smaato error kinds to the AdMob code of the same name; for example,
         * NETWORK_ERROR becomes ERROR_CODE_NETWORK_ERROR. Any other kind falls to the default case
         * and is reported as no fill.
         */
        private int mapToAdMobErrorCode(@NonNull RewardedError errorCode) {
            switch (errorCode) {
                case INTERNAL_ERROR:
                    return AdRequest.ERROR_CODE_INTERNAL_ERROR;
                case NETWORK_ERROR:
                    return AdRequest.ERROR_CODE_NETWORK_ERROR;
                case INVALID_REQUEST:
                    return AdRequest.ERROR_CODE_INVALID_REQUEST;
                default:
                    return AdRequest.ERROR_CODE_NO_FILL;
            }
        }
    }
}
