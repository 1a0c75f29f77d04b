/*
 * Wraps a MoPub interstitial behind the SMAInterstitialNetworkEvent interface. requestInterstitial
 * checks the ad unit id and the Activity context, then builds and loads a MoPubInterstitial with
 * an inner listener. That listener turns MoPub callbacks into calls on the stored SMA listener,
 * and each call is skipped when the listener is null. showAd and isValid both depend on the MoPub
 * ad being ready. onDestroy drops both the ad and the listener, so a new requestInterstitial is
 * needed before the adapter can serve again.
 */
package com.smaato.sdk.mopub.interstitial.csm;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEvent;
import com.smaato.sdk.interstitial.csm.SMAInterstitialNetworkEventListener;

import java.util.Map;

public class SMAMoPubCSMInterstitialAdapter implements SMAInterstitialNetworkEvent {
    private static final String TAG = SMAMoPubCSMInterstitialAdapter.class.getSimpleName();
    /**
     * 自定义插屏广告加载监听器
     */
    @Nullable
    private SMAInterstitialNetworkEventListener smaInterstitialNetworkEventListener;

    @Nullable
    private MoPubInterstitial moPubInterstitial;

    @Override
    public void requestInterstitial(
            /* Context used to load the ad; must be an Activity. */
            @NonNull Context context,
            /* Listener that adapter can call back on events related to its custom interstitial ad.*/
            @NonNull SMAInterstitialNetworkEventListener customEventInterstitialListener,
            /* Server parameters, including the ad unit id for the third-party ad network.*/
            @NonNull Map<String, String> serverParamsMap,
            @NonNull Map<String, Object> localExtras
    ) {
        // Stored before validation so the inner MoPub listener can reach it once loading starts;
        // the early failure paths call the parameter directly.
        this.smaInterstitialNetworkEventListener = customEventInterstitialListener;

        //获取ad unit id
        final String adUnitId = serverParamsMap.get("adunitid");
        // A missing or empty "adunitid" entry fails the request at once, and no MoPub object is
        // created.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            customEventInterstitialListener.onAdFailedToLoad();
            return;
        }

        // The MoPubInterstitial constructor takes an Activity, so any other Context is reported as
        // a load failure instead of being cast.
        if (!(context instanceof Activity)) {
            Log.e(TAG, "Error: Context is not an instance of Activity.");
            customEventInterstitialListener.onAdFailedToLoad();
            return;
        }

        //初始化并加载三方广告平台的插屏广告
        final Activity activity = (Activity) context; //保证广告初始化的上下文context为Activity
        this.moPubInterstitial = new MoPubInterstitial(activity, adUnitId);
        // The listener is attached before load() so that the load result reaches the inner
        // listener.
        this.moPubInterstitial.setInterstitialAdListener(new MoPubInterstitialAdListener());
        this.moPubInterstitial.load();
    }

    @Override
    public void showAd() {

        //展示插屏广告
        Objects.onNotNull(this.moPubInterstitial, interstitialAd -> {
            // If the ad is not ready, showAd does nothing and no callback fires.
            if (interstitialAd.isReady()) {
                interstitialAd.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        //插屏广告结束后注意销毁广告
        Objects.onNotNull(this.moPubInterstitial, interstitialAd -> {
            interstitialAd.destroy();
            // Clearing the field makes later showAd calls no-ops and makes isValid return false.
            moPubInterstitial = null;
        });

        // With the listener cleared, any late MoPub callback is dropped by the null checks in the
        // inner listener.
        this.smaInterstitialNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        // The same fixed name is returned whatever the adapter's state.
        return "SMACustomCSMInterstitialAdapter";
    }

    @Override
    public boolean isValid() {
        // True only after a successful load and before onDestroy, while MoPub still reports the ad
        // as ready.
        if (this.moPubInterstitial != null && this.moPubInterstitial.isReady()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the outer listener field each time a callback fires, so it stops forwarding once
     * onDestroy clears that field.
     */
    private final class MoPubInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {
        @Override
        public final void onInterstitialLoaded(@NonNull final MoPubInterstitial interstitial) {
            Log.d(TAG, "MoPub interstitial ad loaded.");

            //加载成功回调
            Objects.onNotNull(smaInterstitialNetworkEventListener, sListener -> sListener.onAdLoaded());
        }

        @Override
        public final void onInterstitialFailed(@NonNull final MoPubInterstitial interstitial, @NonNull final MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub interstitial ad failed to load. Error: " + errorCode.toString());

            // An EXPIRED error is reported as a TTL expiry. Every other code, such as no fill, is
            // reported as a plain load failure.
            if (errorCode == MoPubErrorCode.EXPIRED) {
                //网络错误回调：广告失效回调
                Objects.onNotNull(smaInterstitialNetworkEventListener, sListener -> sListener.onAdTTLExpired());
            } else {
                //网络错误回调：其他错误回调，如广告源无填充等情况
                Objects.onNotNull(smaInterstitialNetworkEventListener, sListener -> sListener.onAdFailedToLoad());
            }
        }

        @Override
        public final void onInterstitialShown(@NonNull final MoPubInterstitial interstitial) {
            // MoPub's shown event is forwarded as the SMA opened event.
            Log.d(TAG, "MoPub interstitial ad shown.");
            //广告展示回调：触发广告展示事件
            Objects.onNotNull(smaInterstitialNetworkEventListener, sListener -> sListener.onAdOpened());
        }

        @Override
        public final void onInterstitialClicked(@NonNull final MoPubInterstitial interstitial) {
            //广告点击回调
            Log.d(TAG, "MoPub interstitial ad clicked.");
            Objects.onNotNull(smaInterstitialNetworkEventListener, sListener -> sListener.onAdClicked());
        }

        @Override
        public final void onInterstitialDismissed(@NonNull final MoPubInterstitial interstitial) {
            //广告关闭回调
            Log.d(TAG, "MoPub interstitial ad dismissed.");
            // A dismissal is reported as onAdClosed; the MoPub ad stays alive until onDestroy is
            // called.
            Objects.onNotNull(smaInterstitialNetworkEventListener, sListener -> sListener.onAdClosed());
        }
    }
}
