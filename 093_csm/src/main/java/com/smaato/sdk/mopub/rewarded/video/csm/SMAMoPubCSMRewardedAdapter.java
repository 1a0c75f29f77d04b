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
    private static final String TAG = SMARewardedNetworkEvent.class.getSimpleName();

    @Nullable
    private SMARewardedNetworkEventListener smaRewardedNetworkEventListener;
    @Nullable
    private String adUnitId;
    @Nullable
    private MoPubRewardedListener moPubRewardedListener;
    @Nullable
    private static MoPubRewardedListener registeredMoPubListener;

    /**
     * The SDK calls this method when it wants to start an ad from the network. It reads the MoPub ad unit id
     * and fires an ad request to the network. Loading results are delivered through
     * {@link SMARewardedNetworkEventListener#onAdFailedToLoad()}
     * and {@link SMARewardedNetworkEventListener#onAdLoaded()}.
     *
     * @param context                       The context from the SDK
     * @param smaRewardedNetworkEventListener The {@link SMARewardedNetworkEventListener} with the corresponding callbacks.
     * @param mappedPublisherData           Publisher data, expected to contain the "adunitid" entry.
     * @param objectExtras                  The extras data mapped to a {@link Map}.
     */
    @Override
    public void requestRewardedInterstitial(@NonNull Context context,
                                            @NonNull SMARewardedNetworkEventListener smaRewardedNetworkEventListener,
                                            @NonNull Map<String, String> mappedPublisherData,
                                            @NonNull Map<String, Object> objectExtras) {
        // Stored before the ad unit check so that later MoPub callbacks can reach it. The failure
        // path below uses the parameter directly.
        this.smaRewardedNetworkEventListener = smaRewardedNetworkEventListener;

        this.adUnitId = mappedPublisherData.get("adunitid");
        // A missing or empty "adunitid" fails synchronously and no MoPub listener is set or
        // request made.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaRewardedNetworkEventListener.onAdFailedToLoad();
            return;
        }

        // This listener is set on MoPubRewardedVideos as a whole, not per ad unit, so each request
        // replaces the one set by any earlier request. Its callbacks ignore the adUnitId argument,
        // so events for any ad unit reach this adapter.
        moPubRewardedListener = new MoPubRewardedListener();
        registeredMoPubListener = moPubRewardedListener;
        MoPubRewardedVideos.setRewardedVideoListener(moPubRewardedListener);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId);
    }

    /**
     * The SDK calls this function when a valid ad has been loaded and is ready to be shown.
     */
    @Override
    public void showAd() {
        // Does nothing, and reports nothing, when no ad unit id was read or MoPub has no loaded
        // video for it.
        Objects.onNotNull(adUnitId, id -> {
            if (MoPubRewardedVideos.hasRewardedVideo(id)) {
                MoPubRewardedVideos.showRewardedVideo(id);
            }
        });
    }

    /**
     * Clean all the listeners.
     */
    @Override
    public void onDestroy() {
        // After this, every callback is dropped by the onNotNull guards. adUnitId is kept, so
        // isValid can still return true.
        smaRewardedNetworkEventListener = null;
        if (moPubRewardedListener != null && moPubRewardedListener == registeredMoPubListener) {
            MoPubRewardedVideos.setRewardedVideoListener(null);
            registeredMoPubListener = null;
        }
        moPubRewardedListener = null;
    }

    /**
     * The SDK calls this function to get the network name.
     */
    @NonNull
    @Override
    public String getNetworkName() {
        return "SMACustomCSMRewardedAdapter";
    }

    /**
     * Returns whether a loaded MoPub rewarded video is available for the ad unit.
     */
    @Override
    public boolean isValid() {
        // False whenever no ad unit id was read.
        if (adUnitId != null && MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            return true;
        }
        return false;
    }

    private final class MoPubRewardedListener implements MoPubRewardedVideoListener {
        @Override
        public final void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad load success.");
            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdLoaded);
        }

        @Override
        public final void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub rewarded ad failed to load. Error: " + errorCode.toString());
            // An expired MoPub ad is reported as a TTL expiry rather than a load failure, so the
            // SDK can tell the two apart.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdTTLExpired);
            } else {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdFailedToLoad);
            }
        }

        @Override
        public final void onRewardedVideoStarted(@NonNull String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad started.");
            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdStarted);
        }

        @Override
        public final void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub rewarded ad playback error. Error: " + errorCode.toString());

            // Playback errors follow the same split: expiry goes to onAdTTLExpired and everything
            // else to onAdError.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdTTLExpired);
            } else {
                Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdError);
            }
        }

        @Override
        public final void onRewardedVideoClicked(@NonNull String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad clicked.");
            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdClicked);
        }

        @Override
        public final void onRewardedVideoClosed(@NonNull String adUnitId) {
            Log.d(TAG, "MoPub rewarded ad closed.");
            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdClosed);
        }

        @Override
        public final void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            Log.d(TAG, "MoPub rewarded ad completed.");
            // The MoPub reward and ad unit set are not forwarded; only the fact of completion is
            // reported.
            Objects.onNotNull(smaRewardedNetworkEventListener, SMARewardedNetworkEventListener::onAdReward);
        }
    }
}
