/*
 * Connects MoPub's custom-event interstitial contract to the Smaato interstitial SDK.
 * loadInterstitial checks the context and the ids from the server extras, then starts a Smaato
 * load that reports back through one inner listener. That listener stores the loaded ad and passes
 * each Smaato lifecycle event on to the current MoPub listener, turning Smaato error values into
 * MoPub error codes. showInterstitial works only after onAdLoaded has stored an ad, and
 * onInvalidate clears the activity, ad and MoPub listener fields.
 */
package com.smaato.sdk.adapters.mopub.interstitial;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;

public class SMAMoPubSmaatoInterstitialAdapter extends CustomEventInterstitial {

    private static final String TAG = SMAMoPubSmaatoInterstitialAdapter.class.getSimpleName();
    private static final String SMA_MOPUB_INTERSTITIAL_ADAPTER_VERSION = "1.0.0";

    /**
     * Keys looked up in serverExtras; both values must be non-empty before a load is started.
     */
    private static final String PUBLISHER_ID_KEY = "publisherId";
    private static final String AD_SPACE_ID_KEY = "adspaceId";

    /**
     * Kept from loadInterstitial because showAd needs an Activity later, when showInterstitial
     * runs.
     */
    @Nullable
    private Activity activity;
    @Nullable
    private CustomEventInterstitialListener customEventListener;
    @Nullable
    private InterstitialAd interstitialAd;
    /**
     * Created on the first load and reused for every later load on the same adapter instance.
     */
    @Nullable
    private InterstitialEventListener eventListener;

    protected void loadInterstitial(@NonNull Context context, @NonNull CustomEventInterstitialListener customEventListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {

        // A non-Activity context fails at once with UNSPECIFIED, before any field is assigned,
        // because showing later needs an Activity.
        if ((context instanceof Activity) == false) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            customEventListener.onInterstitialFailed(MoPubErrorCode.UNSPECIFIED);
            return;
        }
        activity = (Activity) context;
        this.customEventListener = customEventListener;
        eventListener = eventListener != null ? eventListener : new InterstitialEventListener();
        final String publisherId = serverExtras.get(PUBLISHER_ID_KEY);
        final String adspaceId = serverExtras.get(AD_SPACE_ID_KEY);

        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty value both end
        // in ADAPTER_CONFIGURATION_ERROR.
        if (TextUtils.isEmpty(publisherId) == false && TextUtils.isEmpty(adspaceId) == false) {
            Log.d(TAG, "Loading Smaato interstitial ad...");
            // Mediation name and versions are set on the static Interstitial entry point before
            // each load.
            Interstitial.setMediationNetworkName("SMAMoPubSmaatoInterstitialAdapter");
            Interstitial.setMediationNetworkSDKVersion("5.6.0");
            Interstitial.setMediationAdapterVersion(SMA_MOPUB_INTERSTITIAL_ADAPTER_VERSION);
            // The outcome arrives asynchronously through eventListener, not as a return value.
            Interstitial.loadAd(publisherId, adspaceId, eventListener);
        } else {
            Log.e(TAG, "PublisherId and/or AdSpaceId can not be extracted. Please check your configuration on MoPub dashboard.");
            customEventListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    protected void showInterstitial() {

        // interstitialAd is set only in onAdLoaded, so a show before loading finishes, or after
        // onInvalidate, reports ADAPTER_CONFIGURATION_ERROR instead.
        if (interstitialAd != null && activity != null) {
            interstitialAd.showAd(activity);
        } else {
            Log.e(TAG, "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects");
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR));
        }
    }

    /**
     * eventListener is left in place, so Smaato callbacks can still reach it, but the relays then
     * see a null customEventListener.
     */
    protected void onInvalidate() {

        interstitialAd = null;
        activity = null;
        customEventListener = null;
    }

    @NonNull
    private MoPubErrorCode mapToMoPubErrorCode(@NonNull InterstitialError error) {

        // For example, NETWORK_ERROR becomes NETWORK_TIMEOUT; INTERNAL_ERROR and AD_UNLOADED both
        // become INTERNAL_ERROR, and any value without a case becomes UNSPECIFIED.
        switch (error) {
            case NO_AD_AVAILABLE:
                return MoPubErrorCode.NO_FILL;
            case INVALID_REQUEST:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case NETWORK_ERROR:
                return MoPubErrorCode.NETWORK_TIMEOUT;
            case INTERNAL_ERROR:
                return MoPubErrorCode.INTERNAL_ERROR;
            case CREATIVE_RESOURCE_EXPIRED:
                return MoPubErrorCode.EXPIRED;
            case AD_UNLOADED:
                return MoPubErrorCode.INTERNAL_ERROR;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    /**
     * Non-static inner class, so each callback writes the outer adapter's interstitialAd and reads
     * whatever customEventListener the adapter holds at that moment.
     */
    class InterstitialEventListener implements EventListener {

        private InterstitialEventListener() {}

        @Override
        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

            Log.d(TAG, "Smaato interstitial ad loaded.");
            // The qualified this is needed because the parameter has the same name as the outer
            // field.
            SMAMoPubSmaatoInterstitialAdapter.this.interstitialAd = interstitialAd;
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialLoaded());
        }

        @Override
        public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {

            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString());
            // Load failures use the same mapping as errors that happen after loading.
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialFailed(mapToMoPubErrorCode(interstitialRequestError.getInterstitialError())));
        }

        @Override
        public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {

            Log.d(TAG, "Smaato interstitial ad error. Error: " + interstitialError.toString());
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialFailed(mapToMoPubErrorCode(interstitialError)));
        }

        @Override
        public void onAdOpened(@NonNull InterstitialAd interstitialAd) {

            Log.d(TAG, "Smaato interstitial ad opened.");
            // Smaato's opened event counts as MoPub's shown event.
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialShown());
        }

        @Override
        public void onAdClosed(@NonNull InterstitialAd interstitialAd) {

            Log.d(TAG, "Smaato interstitial ad closed.");
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialDismissed());
        }

        @Override
        public void onAdClicked(@NonNull InterstitialAd interstitialAd) {

            Log.d(TAG, "Smaato interstitial ad clicked.");
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialClicked());
        }

        @Override
        public void onAdImpression(@NonNull InterstitialAd interstitialAd) {

            Log.d(TAG, "Smaato interstitial ad impression.");
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialImpression());
        }

        @Override
        public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {

            Log.d(TAG, "Smaato interstitial ad expired.");
            // TTL expiry is reported to MoPub as a failure with EXPIRED rather than through a
            // separate callback.
            Objects.onNotNull(customEventListener, listener -> listener.onInterstitialFailed(MoPubErrorCode.EXPIRED));
        }
    }
}
