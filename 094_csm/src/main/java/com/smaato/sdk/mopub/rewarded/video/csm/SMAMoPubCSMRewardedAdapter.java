/*
 * Connects Smaato's rewarded network-event interface to MoPub rewarded videos.
 * requestRewardedInterstitial stores the Smaato listener and the ad unit id, registers a MoPub
 * listener and starts a load. showAd and isValid later query MoPub by that stored id. MoPub
 * callbacks arrive on the inner listener, which logs each one and forwards it to the stored Smaato
 * listener, mapping EXPIRED errors to TTL-expiry events. onDestroy clears only the listener, so
 * later callbacks become no-ops while the ad unit id stays set.
 */
package com.smaato.sdk.mopub.rewarded.video.csm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEvent;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEventListener;

import java.util.Map;
import java.util.Set;

public class SMAMoPubCSMRewardedAdapter implements SMARewardedNetworkEvent {
    /**
     * The tag is the simple name of the interface, not of this class.
     */
    private static final String TAG = SMARewardedNetworkEvent.class.getSimpleName();

    @Nullable
    private SMARewardedNetworkEventListener smaRewardedNetworkEventListener;
    @Nullable
    private String adUnitId;

    @Override
    public void requestRewardedInterstitial(@NonNull Context context,
                                            @NonNull SMARewardedNetworkEventListener smaRewardedNetworkEventListener,
                                            @NonNull Map<String, String> adSpaceParameters,
                                            @NonNull Map<String, Object> networkMediationSettings) {
        this.smaRewardedNetworkEventListener = smaRewardedNetworkEventListener;

        // The id comes from the "adUnitId" key. When it is missing or empty, failure is reported
        // at once and MoPub is never called.
        adUnitId = adSpaceParameters.get("adUnitId");
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");

            smaRewardedNetworkEventListener.onAdFailedToLoad();
        } else {
            // The listener is registered through a static MoPub call before the load starts, so
            // the load's callbacks can reach this adapter.
            MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedListener());
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        }
    }

    @Override
    public void showAd() {
        // Nothing happens, and nothing is reported, when no id is stored or MoPub has no video
        // ready for it.
        Objects.onNotNull(adUnitId, adUnitId -> {
            if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                MoPubRewardedVideos.showRewardedVideo(adUnitId);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Every callback checks this field for null, so events arriving after destroy are dropped.
        smaRewardedNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "MoPub_CSM";
    }

    @Override
    public boolean isValid() {
        // Returns true only once an id has been stored and MoPub reports a video loaded for it.
        return adUnitId != null && MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    /**
     * The listener reads the outer listener field at callback time rather than capturing it, so
     * clearing the field in onDestroy takes effect at once.
     */
    private final class MoPubRewardedListener implements MoPubRewardedVideoListener {

        @Override
        public final void onRewardedVideoLoadSuccess(@NonNull final String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad load success.");

            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdLoaded);
        }

        @Override
        public final void onRewardedVideoLoadFailure(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub rewarded ad failed to load. Error: " + errorCode.toString());

            // An EXPIRED load error is reported as a TTL expiry, not as a load failure.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdTTLExpired);
            } else {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdFailedToLoad);
            }
        }

        @Override
        public final void onRewardedVideoStarted(@NonNull final String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad started.");

            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdStarted);
        }

        @Override
        public final void onRewardedVideoPlaybackError(@NonNull final String adUnitId, @NonNull final MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub rewarded ad playback error. Error: " + errorCode.toString());

            // EXPIRED during playback also becomes a TTL expiry; any other playback error becomes
            // onAdError.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdTTLExpired);
            } else {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdError);
            }
        }

        @Override
        public final void onRewardedVideoClicked(@NonNull final String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad clicked.");

            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdClicked);
        }

        @Override
        public final void onRewardedVideoClosed(@NonNull final String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad closed.");

            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdClosed);
        }

        @Override
        public final void onRewardedVideoCompleted(@NonNull final Set<String> adUnitIds, @NonNull final MoPubReward reward) {
            Log.d(TAG, "MoPub rewarded ad completed.");

            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdReward);
        }
    }
}
