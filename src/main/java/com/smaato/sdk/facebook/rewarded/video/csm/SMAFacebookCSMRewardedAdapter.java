/*
 * Adapts a Facebook Audience Network rewarded video ad to the Smaato rewarded network-event
 * interface. requestRewardedInterstitial stores the Smaato listener, checks the ad unit id and
 * context, registers test devices, then starts a load whose callbacks the anonymous listener from
 * createAdListener relays to the stored listener. showAd and isValid act only when the ad reports
 * isAdLoaded. onDestroy destroys the ad and drops the listener, so callbacks arriving afterwards
 * reach no listener.
 */
package com.smaato.sdk.facebook.rewarded.video.csm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEvent;
import com.smaato.sdk.rewarded.csm.SMARewardedNetworkEventListener;

import java.util.ArrayList;
import java.util.Map;

public class SMAFacebookCSMRewardedAdapter implements SMARewardedNetworkEvent {

    private static final String TAG = SMAFacebookCSMRewardedAdapter.class.getSimpleName();

    @Nullable
    private RewardedVideoAd rewardedVideoAd;
    @Nullable
    private SMARewardedNetworkEventListener smaRewardedNetworkEventListener;

    @NonNull
    private RewardedVideoAdListener createAdListener() {
        return new RewardedVideoAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "Facebook Rewarded Video ad failed to load.");
                // Each callback reads the listener field at call time, so after onDestroy clears
                // it, the callback only logs.
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> listener.onAdFailedToLoad());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Facebook Rewarded Video ad loaded.");
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> listener.onAdLoaded());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Facebook Rewarded Video ad clicked.");
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> listener.onAdClicked());
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "Facebook Rewarded Video ad user earned reward.");
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> listener.onAdReward());
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "Facebook Rewarded Video ad closed.");
                Objects.onNotNull(smaRewardedNetworkEventListener, listener -> listener.onAdClosed());
            }
        };
    }

    /**
     * Only an ArrayList under the "testDevices" key is used; a missing key or any other type
     * registers nothing. Each element is passed to AdSettings in its String.valueOf form.
     */
    private void setTestDeviceIds(@NonNull Map<String, Object> extras) {
        Object testDevices = extras.get("testDevices");
        if (testDevices instanceof ArrayList) {
            for (Object testDevice : (ArrayList) testDevices) {
                AdSettings.addTestDevice(String.valueOf(testDevice));
            }
        }
    }

    @Override
    public void requestRewardedInterstitial(@NonNull Context context, @NonNull SMARewardedNetworkEventListener rewardedNetworkEventListener, @NonNull Map<String, String> serverParameters, @NonNull Map<String, Object> extras) {
        // The listener is stored first so that both early failure returns below, and every later
        // ad callback, report to it.
        this.smaRewardedNetworkEventListener = rewardedNetworkEventListener;
        String adUnitId = serverParameters.get("adUnitId");
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId cannot be extracted. Please check your configuration on SPX dashboard.");
            smaRewardedNetworkEventListener.onAdFailedToLoad();
            return;
        }

        // Turns the URL-escaped form of '#' back into the character, e.g. "123%23abc" becomes
        // "123#abc".
        adUnitId = adUnitId.replace("%23", "#");
        // A non-Activity context fails the request before any ad object is created, so
        // rewardedVideoAd keeps its previous value.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            smaRewardedNetworkEventListener.onAdFailedToLoad();
            return;
        }

        setTestDeviceIds(extras);
        rewardedVideoAd = new RewardedVideoAd(context, adUnitId);
        // The relay listener is attached through the load config, so it must be built into the
        // config before loadAd starts the request.
        RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(createAdListener()).build();
        rewardedVideoAd.loadAd(loadAdConfig);
    }

    @Override
    public void showAd() {
        Objects.onNotNull(rewardedVideoAd, videoAd -> {
            // If the load has not finished or has failed, showAd does nothing and sends no
            // callback to the listener.
            if (videoAd.isAdLoaded()) {
                videoAd.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        Objects.onNotNull(rewardedVideoAd, videoAd -> {
            videoAd.destroy();
            rewardedVideoAd = null;
        });
        smaRewardedNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "Facebook_CSM";
    }

    @Override
    public boolean isValid() {
        // This is true only after a successful load and before onDestroy nulls the ad.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }
}
