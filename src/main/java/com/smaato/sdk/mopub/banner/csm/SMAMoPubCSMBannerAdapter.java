/*
 * Adapts a mediation banner request to a MoPubView. requestBanner reads an ad unit id and an
 * optional height from the server extras, then builds, configures and loads the view. The inner
 * listener turns the view's callbacks into calls on the stored network event listener. Both the
 * view and the listener are kept in fields so that onDestroy can release them; callbacks that
 * arrive after onDestroy meet a null listener and are dropped.
 */
package com.smaato.sdk.mopub.banner.csm;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.smaato.sdk.banner.csm.SMABannerNetworkEvent;
import com.smaato.sdk.banner.csm.SMABannerNetworkEventListener;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.TextUtils;

import java.util.Map;

public class SMAMoPubCSMBannerAdapter implements SMABannerNetworkEvent {

    private static final String TAG = "SMAMoPubCSMBannerAdapter";
    @Nullable
    public SMABannerNetworkEventListener smaBannerNetworkEventListener;
    @Nullable
    public MoPubView moPubView;

    @Override
    public void requestBanner(@NonNull final Context context,
                              @NonNull final SMABannerNetworkEventListener smaBannerNetworkEventListener,
                              @NonNull final Map<String, String> serverExtras,
                              @NonNull final Map<String, Object> localExtras) {
        // Stored before validation because the early failure below and the inner listener's
        // callbacks both report through this adapter.
        this.smaBannerNetworkEventListener = smaBannerNetworkEventListener;
        final String adUnitId = serverExtras.get("adUnitId");
        final String height = serverExtras.get("height");
        // A null or empty id fails at once, before any view is created, and no load is attempted.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, "adUnitId can not be extracted. Please check your configuration on SPX dashboard.");
            smaBannerNetworkEventListener.onAdFailedToLoad();
            return;
        }
        final MoPubView bannerView = new MoPubView(context);
        // Kept in the field so that onDestroy can destroy this view later.
        moPubView = bannerView;
        bannerView.setAdUnitId(adUnitId);

        // disable auto refresh of ads
        bannerView.setAutorefreshEnabled(false);
        // The listener is an inner class, so it reads the adapter's current listener field each
        // time a callback fires.
        bannerView.setBannerAdListener(new MoPubViewBannerAdListener());

        try {
            // A height such as "50" is parsed to 50 and mapped through MoPubAdSize.valueOf; with
            // no height, the view keeps its default size.
            if (!TextUtils.isEmpty(height)) {
                MoPubView.MoPubAdSize size = MoPubView.MoPubAdSize.valueOf(Integer.parseInt(height));
                bannerView.setAdSize(size);
            }
        } catch (NoClassDefFoundError e) {
            // The error is caught only around the sizing step, so the load below still runs
            // without a size.
            Log.e(TAG, "Could not set MoPubAdSize, it was added in version 5.8.0, " +
                    "probably an older version is used", e);
        }
        bannerView.loadAd();
    }


    @Override
    public void onDestroy() {
        // A null view is skipped, so calling this twice or before any request is harmless.
        Objects.onNotNull(moPubView, view -> {
            view.destroy();
            moPubView = null;
        });
        smaBannerNetworkEventListener = null;
    }

    @NonNull
    @Override
    public String getNetworkName() {
        return "MoPub_CSM";
    }

    public class MoPubViewBannerAdListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerLoaded(@NonNull final MoPubView banner) {
            Log.d(TAG, "MoPub banner ad loaded.");
            // The loaded MoPubView itself is handed on as the ad to show.
            Objects.onNotNull(smaBannerNetworkEventListener, listener -> listener.onAdLoaded(banner));
        }

        @Override
        public void onBannerFailed(@NonNull final MoPubView banner, @NonNull final MoPubErrorCode errorCode) {
            Log.d(TAG, "MoPub banner ad failed to load.");

            // An expired ad is reported as TTL expiry rather than as a load failure
            if (MoPubErrorCode.EXPIRED == errorCode) {
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdTTLExpired);
            } else {
                Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
            }
        }

        @Override
        public void onBannerClicked(@NonNull MoPubView banner) {
            Log.d(TAG, "MoPub banner ad clicked.");
            Objects.onNotNull(smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdClicked);
        }


        /**
         * Expand and collapse events are not forwarded to the network event listener.
         */
        @Override
        public void onBannerExpanded(@NonNull MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(@NonNull MoPubView banner) {

        }
    }

}
