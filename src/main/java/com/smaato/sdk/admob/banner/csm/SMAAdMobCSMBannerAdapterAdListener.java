/*
 * Relays AdMob banner callbacks to the adapter's Smaato network event listener, reading the
 * adapter's ad view and listener fields each time a callback fires. A load counts as success only
 * when the adapter holds an ad view, an opened ad is reported as a click, and every forward is
 * skipped when the listener is null.
 */
package com.smaato.sdk.admob.banner.csm;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.smaato.sdk.banner.csm.SMABannerNetworkEventListener;
import com.smaato.sdk.core.util.Objects;

final class SMAAdMobCSMBannerAdapterAdListener extends AdListener {

    final SMAAdMobCSMBannerAdapter adapter;

    SMAAdMobCSMBannerAdapterAdListener(SMAAdMobCSMBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onAdLoaded() {
        // A load with no ad view is reported as a failure, so onAdLoaded never receives a null
        // view.
        if (adapter.adView == null) {
            Log.e(SMAAdMobCSMBannerAdapter.TAG, "AdMob banner ad view is null.");
            Objects.onNotNull(adapter.smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
            return;
        }
        Log.d(SMAAdMobCSMBannerAdapter.TAG, "AdMob banner ad loaded.");
        Objects.onNotNull(
                adapter.smaBannerNetworkEventListener,
                smaBannerNetworkEventListener -> smaBannerNetworkEventListener.onAdLoaded(adapter.adView));
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        Log.d(SMAAdMobCSMBannerAdapter.TAG, "AdMob banner ad failed to load.");
        // The AdMob error code is dropped; the listener only learns that loading failed.
        Objects.onNotNull(adapter.smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdFailedToLoad);
    }

    @Override
    public final void onAdOpened() {
        Log.d(SMAAdMobCSMBannerAdapter.TAG, "AdMob banner ad opened.");
        Objects.onNotNull(adapter.smaBannerNetworkEventListener, SMABannerNetworkEventListener::onAdClicked);
    }
}
