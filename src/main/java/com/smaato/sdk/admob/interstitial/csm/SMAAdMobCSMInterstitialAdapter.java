/*
 * Adapts an AdMob interstitial to the Smaato interstitial network-event interface.
 * requestInterstitial stores the listener and context, checks the ad unit id, and initializes
 * MobileAds. It then applies the process-wide request configuration from adapterSettings and loads
 * the ad on the UI thread. The load callback keeps the loaded ad and reports success or failure to
 * the listener. showAd needs both an Activity context and a loaded ad, and attaches the
 * full-screen callback that reports opened and closed events.
 */
package com.smaato.sdk.admob.interstitial.csm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.core.util.Threads;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEvent;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAAdMobCSMInterstitialAdapter implements SMAInterstitialNetworkEvent {
    private static final String TAG = SMAAdMobCSMInterstitialAdapter.class.getSimpleName();

    /**
     * Set only by a successful load and cleared by a failed load or onDestroy, so isValid and
     * showAd both depend on it.
     */
    @Nullable private InterstitialAd interstitialAd;
    @Nullable private SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener;
    /**
     * Kept from the last requestInterstitial call, so showAd can present only if the caller passed
     * an Activity rather than an application context.
     */
    @Nullable private Context context;

    @NonNull
    private InterstitialAdLoadCallback createAdLoadCallback() {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                // The parameter shadows the field, so the outer instance is named explicitly to
                // store the ad.
                SMAAdMobCSMInterstitialAdapter.this.interstitialAd = interstitialAd;
                Log.d(TAG, "AdMob interstitial ad loaded.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdLoaded());
            }

            @Override
            public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
                // No parameter of this name is in scope here, so this clears the outer field and
                // drops any ad from an earlier load, making isValid return false.
                interstitialAd = null;
                Log.d(TAG,"AdMob interstitial ad failed to load.");
                Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdFailedToLoad());
            }
        };
    }

    private void setFullScreenContentCallback(@NonNull final InterstitialAd interstitialAd) {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdImpression() {
                // Opened is reported on AdMob's impression event rather than when show is called.
                Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdOpened());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Objects.onNotNull(smaInterstitialNetworkEventListener, listener -> listener.onAdClosed());
            }
        });
    }

    private void setRequestConfiguration(final Map<String, Object> adapterSettings) {
        // Starts from the current global configuration, so settings not touched here are kept, and
        // the built result affects every MobileAds request in the process.
        final RequestConfiguration.Builder requestConfiguration = MobileAds.getRequestConfiguration().toBuilder();
        setTestDeviceIds(requestConfiguration, adapterSettings);
        // Values must be Boolean or absent because of the casts; an absent key resets the tag to
        // unspecified instead of keeping an earlier value.
        setTagForUnderAgeOfConsent(requestConfiguration, (Boolean) adapterSettings.get("tagForUnderAgeOfConsent"));
        setTagForChildDirectedTreatment(requestConfiguration, (Boolean) adapterSettings.get("tagForChildDirectedTreatment"));
        MobileAds.setRequestConfiguration(requestConfiguration.build());
    }

    private void setContentUrl(@NonNull final AdRequest.Builder adRequestBuilder, @NonNull final Map<String, Object> adapterSettings) {
        final Object contentUrlSetting = adapterSettings.get("contentUrl");
        // Any object is turned into text with String.valueOf, while a missing key stays null and
        // is skipped by the emptiness check.
        final String contentUrl = contentUrlSetting == null ? null : String.valueOf(contentUrlSetting);
        if (!TextUtils.isEmpty(contentUrl)) {
            adRequestBuilder.setContentUrl(contentUrl);
        }
    }

    private void setTestDeviceIds(@NonNull final RequestConfiguration.Builder requestConfiguration, @NonNull final Map<String, Object> adapterSettings) {
        final Object testDeviceIds = adapterSettings.get("testDevices");
        // Only an ArrayList is accepted, so another List type leaves the existing test device ids
        // unchanged; its elements are used as Strings.
        if (testDeviceIds instanceof ArrayList<?>) {
            requestConfiguration.setTestDeviceIds((ArrayList<String>) testDeviceIds);
        }
    }

    private void setTagForUnderAgeOfConsent(@NonNull final RequestConfiguration.Builder requestConfiguration, @Nullable final Boolean tagForUnderAgeOfConsent) {
        if (tagForUnderAgeOfConsent != null) {
            // Maps the three states: true to TRUE, false to FALSE, and null to UNSPECIFIED.
            requestConfiguration.setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE);
        } else {
            requestConfiguration.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED);
        }
    }

    private void setTagForChildDirectedTreatment(@NonNull final RequestConfiguration.Builder requestConfiguration, @Nullable final Boolean tagForChildDirectedTreatment) {
        if (tagForChildDirectedTreatment != null) {
            requestConfiguration.setTagForChildDirectedTreatment(tagForChildDirectedTreatment ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        } else {
            requestConfiguration.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestInterstitial(@NonNull final Context context,
                                    @NonNull final SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener,
                                    @NonNull final Map<String, String> serverParameters,
                                    @NonNull final Map<String, Object> adapterSettings) {
        this.smaInterstitialNetworkEventListener = smaInterstitialNetworkEventListener;
        this.context = context;

        final String adUnitId = serverParameters.get("adUnitId");

        // A missing or empty id fails at once, before MobileAds is initialized or any request is
        // made.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaInterstitialNetworkEventListener.onAdFailedToLoad();
        } else {
            MobileAds.initialize(context);
            setRequestConfiguration(adapterSettings);

            // Labels every request with the agent "Smaato"; contentUrl is added only when set.
            final AdRequest.Builder adRequestBuilder = new AdRequest.Builder().setRequestAgent("Smaato");
            setContentUrl(adRequestBuilder, adapterSettings);

            // The load runs on the UI thread with a fresh callback each time, so a repeated
            // request replaces the stored ad when it finishes.
            Threads.runOnUi(() -> InterstitialAd.load(context, adUnitId, adRequestBuilder.build(), createAdLoadCallback()));
        }
    }

    @Override
    public void showAd() {
        if (context instanceof Activity) {
            if (interstitialAd != null) {
                // The callback is attached just before showing, so events go to the listener held
                // at that moment.
                setFullScreenContentCallback(interstitialAd);
                interstitialAd.show(((Activity)context));
            } else {
                Log.e("Admob Interstitial", "Cannot show interstitial ad: No ad loaded");
            }
        } else {
            Log.e("Admob Interstitial", "Cannot show interstitial ad: No Activity provided");
        }
    }

    @Override
    public void onDestroy() {
        interstitialAd = null;
        // After this, callbacks from a still-running load or a shown ad find no listener to
        // notify.
        smaInterstitialNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        // A fixed name that identifies this network to the Smaato side.
        return "AdMob_CSM";
    }

    @Override
    public boolean isValid() {
        return interstitialAd != null;
    }
}
