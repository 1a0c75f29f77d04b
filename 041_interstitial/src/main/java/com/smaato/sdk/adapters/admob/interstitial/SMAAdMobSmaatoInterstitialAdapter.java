/*
 * Connects AdMob's custom-event interstitial contract to the Smaato interstitial SDK.
 * requestInterstitialAd stores the AdMob listener, requires an Activity context, reads adSpaceId
 * from the server parameter, tags the SDK with mediation details and starts an asynchronous Smaato
 * load. The inner event listener keeps the loaded ad and relays Smaato lifecycle events to the
 * AdMob listener, translating Smaato errors into AdMob's integer codes. showInterstitial works
 * only after a successful load, and onDestroy clears the stored ad, activity and listener, after
 * which relayed events are dropped by null checks.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventListener;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import java.util.Map;

/**
 * This class extends or implements the necessary classes for AdMob to interact with Smaato mediation network.
 */
public class SMAAdMobSmaatoInterstitialAdapter implements CustomEventInterstitial {

    private static final String TAG = SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName();

    /**
     * Created anew on each request; as an inner class it writes the fields of this adapter
     * instance when the SDK calls back.
     */
    @Nullable
    private SMAInterstitialEventListener smaEventListener;
    /**
     * Every callback reaches it through Objects.onNotNull, so events arriving after onDestroy sets
     * it to null are silently ignored.
     */
    @Nullable
    private CustomEventInterstitialListener mInterstitialListener;

    // The Activity context passed to the SDK.
    @Nullable
    private Activity activity;

    // Object of Smaato interstitialAd.
    @Nullable
    private InterstitialAd smaInterstitialAd;

    @Override
    public void requestInterstitialAd(
            @NonNull Context context,
            @NonNull CustomEventInterstitialListener listener,
            @NonNull String serverParameter,
            @NonNull MediationAdRequest mediationAdRequest,
            @NonNull Bundle customEventExtras) {

        // Stored before any validation so the early-return failure paths below can still report to
        // AdMob.
        this.mInterstitialListener = listener;

        // showAd later needs an Activity, so any other context, such as an application context,
        // fails the request at once with code 0.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            // AdMob internal error
            mInterstitialListener.onAdFailedToLoad(0);
            return;
        } else {
            activity = (Activity) context;
        }

        smaEventListener = new SMAInterstitialEventListener();

        // (Required) The serverParameter parameter will contain the adSpaceId string parameter configured on the
        // AdMob dashboard.
        Map<String, String> stringStringMap = TextUtils.parseQueryToCaseInsensitiveMap(serverParameter);
        // The server parameter is parsed as a query string, so "adSpaceId=123" yields "123"; an
        // absent or empty value fails the request below with code 1.
        String adSpaceId = stringStringMap.get("adSpaceId");

        // If adSpaceId is null or empty, log the error.
        if (TextUtils.isEmpty(adSpaceId)) {
            Log.e(TAG, "AdSpaceId can not be extracted. Please check your configuration on AdMob dashboard.");
            // AdMob invalid request
            mInterstitialListener.onAdFailedToLoad(1);
            return;
        }

        Log.d(TAG, "Load Smaato interstitial ad...");

        // These mediation details are set on the static Interstitial class before every load,
        // recording the adapter version, the Play Services version code and this network name.
        Interstitial.setMediationAdapterVersion(BuildConfig.VERSION_NAME);
        Interstitial.setMediationNetworkSDKVersion(String.valueOf(
                GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE));
        Interstitial.setMediationNetworkName("SMAAdMobSmaatoInterstitialAdapter");

        // The outcome arrives later through smaEventListener; until onAdLoaded runs,
        // smaInterstitialAd remains null.
        Interstitial.loadAd(adSpaceId, smaEventListener);
    }

    @Override
    public void showInterstitial() {
        // Both are set only by a load in an Activity context that succeeded, and both are cleared
        // by onDestroy.
        if (smaInterstitialAd != null && activity != null) {
            Log.d(TAG, "Show Smaato interstitial ad.");
            smaInterstitialAd.showAd(activity);
        } else {
            Log.e(TAG, "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or " +
                    "activity objects");
            // A show attempt before a load or after destroy is reported through onAdFailedToLoad
            // with the internal error code 0.
            Objects.onNotNull(mInterstitialListener, listener -> {
                listener.onAdFailedToLoad(0);
            });
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the listener here means later SDK callbacks no longer reach AdMob.
        smaInterstitialAd = null;
        activity = null;
        mInterstitialListener = null;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private final class SMAInterstitialEventListener implements EventListener {

        @Override
        public final void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad loaded.");
            // Stored before notifying AdMob, so a showInterstitial call made from AdMob's
            // onAdLoaded handling finds the ad.
            smaInterstitialAd = interstitialAd;
            Objects.onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdLoaded);
        }

        @Override
        public final void onAdFailedToLoad(@NonNull final InterstitialRequestError interstitialRequestError) {
            // Unlike onAdError, the error is taken from the request error wrapper before being
            // mapped.
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " +
                    interstitialRequestError.getInterstitialError().toString());

            Objects.onNotNull(mInterstitialListener, listener -> {
                listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialRequestError.getInterstitialError()));
            });
        }

        @Override
        public final void onAdError(@NonNull final InterstitialAd interstitialAd,
                                    @NonNull final InterstitialError interstitialError) {
            // An error on an already loaded ad is also reported to AdMob as a load failure.
            Log.d(TAG, "Smaato interstitial ad failed to load. Error: " + interstitialError.toString());

            Objects.onNotNull(mInterstitialListener, listener -> {
                listener.onAdFailedToLoad(mapToAdMobErrorCode(interstitialError));
            });
        }

        @Override
        public final void onAdOpened(@NonNull final InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad opened.");
            Objects.onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdOpened);
        }

        @Override
        public final void onAdClosed(@NonNull final InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad closed.");
            Objects.onNotNull(mInterstitialListener, CustomEventListener::onAdClosed);
        }

        @Override
        public final void onAdClicked(@NonNull final InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad clicked.");
            Objects.onNotNull(mInterstitialListener, CustomEventInterstitialListener::onAdClicked);
        }

        @Override
        public final void onAdImpression(@NonNull final InterstitialAd interstitialAd) {
            // AdMob is not notified of impressions; the event is only logged.
            Log.d(TAG, "Smaato interstitial ad impressed.");
            // Not used
        }

        @Override
        public final void onAdTTLExpired(@NonNull final InterstitialAd interstitialAd) {
            Log.d(TAG, "Smaato interstitial ad expired.");
            // fail-fast if Smaato's interstitial is expired
            Objects.onNotNull(mInterstitialListener, listener -> {
                // An expired ad is reported as an internal error so AdMob does not treat the stale
                // ad as still available.
                listener.onAdFailedToLoad(0);
            });
        }

        // Maps to AdMob codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill.
        private int mapToAdMobErrorCode(@NonNull InterstitialError interstitialError) {
            // For example, NO_AD_AVAILABLE returns 3 and AD_UNLOADED returns 0; any value not
            // listed falls to the default and is reported as no fill, 3.
            switch (interstitialError) {
                case INTERNAL_ERROR:
                    return 0;
                case INVALID_REQUEST:
                    return 1;
                case NETWORK_ERROR:
                    return 2;
                case NO_AD_AVAILABLE:
                    return 3;
                case AD_UNLOADED:
                    return 0;
                default:
                    return 3;
            }
        }

    }
}
