/*
 * Connects an AdMob custom-event native request to the Smaato native SDK. requestNativeAd reads
 * the ad space ID from the server parameters, checks that the request is for unified native ads,
 * then loads a Smaato ad bound to this adapter's own lifecycle registry. DeferredListener turns
 * Smaato results into AdMob callbacks and wraps a loaded renderer in AdMobUnifiedAdMapper. The
 * mapper copies the assets and takes over click and impression tracking. The host's onResume,
 * onPause and onDestroy calls drive the same registry the load is bound to.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.smaato.sdk.core.util.TextUtils;
import com.smaato.sdk.log.Logger;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdAssets;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;
import com.smaato.sdk.sys.Lifecycle;
import com.smaato.sdk.sys.LifecycleRegistry;
import com.smaato.sdk.util.HandlerCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class SMAAdMobSmaatoNativeAdapter implements CustomEventNative {

    /**
     * The parameters are parsed into a case-insensitive map, so "AdSpaceId=123" still yields
     * "123".
     */
    private static final String KEY_AD_SPACE_ID = "adSpaceId";

    // Smaato error -> AdMob error code (0 internal, 1 invalid request, 2 network, 3 no fill)
    private static final Map<NativeAdError, Integer> ERRORS;

    static {
        // Any Smaato error missing from this table falls back to code 3 in onAdFailedToLoad.
        HashMap<NativeAdError, Integer> errors;
        (errors = new HashMap<>()).put(NativeAdError.INVALID_REQUEST, 1);
        errors.put(NativeAdError.INTERNAL_ERROR, 0);
        errors.put(NativeAdError.NETWORK_ERROR, 2);
        ERRORS = Collections.unmodifiableMap(errors);
    }

    /**
     * Each adapter instance owns this registry; the three lifecycle methods below are its only
     * event source.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    public void requestNativeAd(Context context, CustomEventNativeListener listener, String serverParameters,
                                NativeMediationAdRequest mediationAdRequest, Bundle customEventExtras) {

        final Map<String, ?> queryMap = TextUtils.parseQueryToCaseInsensitiveMap(serverParameters);
        final String adSpaceId = (String) queryMap.get(KEY_AD_SPACE_ID);

        // A missing or empty ID fails with code 1 (invalid request) before any load starts.
        if (TextUtils.isEmpty(adSpaceId)) {
            Logger.e("Failed to load ad. AdSpaceID is empty.");
            listener.onAdFailedToLoad(1);
            return;
        }

        // Results are only ever delivered as a UnifiedNativeAdMapper, so other request types are
        // refused with code 1.
        if (!mediationAdRequest.isUnifiedNativeAdRequested()) {
            Logger.e("Failed to load ad. Request must be for unified native ads.");
            listener.onAdFailedToLoad(1);
            return;
        }

        final NativeAdRequest.Builder requestBuilder = NativeAdRequest.builder().adSpaceId(adSpaceId);

        // When the request carries no options, the builder keeps its default for returning image
        // URLs.
        final NativeAdOptions options = mediationAdRequest.getNativeAdOptions();
        if (options != null) {
            requestBuilder.shouldReturnUrlsForImageAssets(options.shouldReturnUrlsForImageAssets());
        }

        // A fresh listener per request keeps impression state from leaking between loads.
        NativeAd.loadAd(lifecycle, requestBuilder.build(), new DeferredListener(listener));
    }

    public void onResume() {
        lifecycle.dispatch(Lifecycle.Event.ON_RESUME);
    }

    public void onPause() {
        lifecycle.dispatch(Lifecycle.Event.ON_PAUSE);
    }

    public void onDestroy() {
        lifecycle.dispatch(Lifecycle.Event.ON_DESTROY);
    }

    /**
     * Smaato may report an impression before the host has called trackViews. While deferImpression
     * is true, an impression is only recorded in impressed. The trackViews callback clears the
     * deferral and replays a recorded impression once, and later impressions are forwarded
     * directly.
     */
    private static final class DeferredListener implements NativeAd.Listener {

        private final CustomEventNativeListener listener;
        /**
         * Posts the replayed impression on the main thread rather than from inside the host's
         * trackViews call.
         */
        private final Handler handler = HandlerCompat.create(Looper.getMainLooper());

        private boolean deferImpression = true;
        private boolean impressed = false;

        DeferredListener(CustomEventNativeListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer renderer) {
            // This callback runs each time the mapper's trackViews is invoked.
            listener.onAdLoaded(new AdMobUnifiedAdMapper(renderer, () -> {
                deferImpression = false;
                if (impressed) {
                    handler.post(listener::onAdImpression);
                }
            }));
        }

        @Override
        public final void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError error) {
            // For example, NETWORK_ERROR maps to 2, while an error absent from the table yields
            // null and becomes 3.
            Integer errorCode = ERRORS.get(error);

            if (errorCode == null) {
                errorCode = 3;
            }

            listener.onAdFailedToLoad(errorCode);
        }

        @Override
        public final void onAdImpressed(@NonNull NativeAd nativeAd) {
            // Before views are tracked, the impression is held back so it is only reported after
            // trackViews.
            if (deferImpression) {
                impressed = true;
            } else {
                listener.onAdImpression();
            }
        }

        @Override
        public final void onAdClicked(@NonNull NativeAd nativeAd) {
            listener.onAdClicked();
        }

        @Override
        public final void onTtlExpired(@NonNull NativeAd nativeAd) {
            // Expiry is reported through the load-failure callback with code 3 (no fill).
            listener.onAdFailedToLoad(3);
            Logger.w("NativeAd expired.");
        }
    }

    /**
     * Copies the renderer's assets into AdMob fields at construction and hands view registration
     * to the renderer.
     */
    private static final class AdMobUnifiedAdMapper extends UnifiedNativeAdMapper {

        private final NativeAdRenderer renderer;
        private final Runnable onTrackViews;

        AdMobUnifiedAdMapper(NativeAdRenderer renderer, Runnable onTrackViews) {
            this.renderer = renderer;
            this.onTrackViews = onTrackViews;
            final NativeAdAssets assets = renderer.getAssets();

            setHeadline(assets.title());
            setBody(assets.text());

            // Rating is optional and is set only when present.
            if (assets.rating() != null) {
                setStarRating(assets.rating());
            }

            setCallToAction(assets.cta());
            setAdvertiser(assets.sponsored());

            // setImages is called only when there is at least one image; each image is wrapped
            // without copying its contents.
            if (!assets.images().isEmpty()) {
                List<com.google.android.gms.ads.formats.NativeAd.Image> images = new ArrayList<>();
                for (NativeAdAssets.Image image : assets.images()) {
                    images.add(new AdMobNativeImage(image));
                }
                setImages(images);
            }

            if (assets.icon() != null) {
                setIcon(new AdMobNativeImage(assets.icon()));
            }

            // With both overrides set, the host leaves click and impression recording to this
            // mapper. The renderer does this through the views registered in trackViews.
            setOverrideClickHandling(true);
            setOverrideImpressionRecording(true);
        }

        @Override
        public final void trackViews(View containerView, Map<String, View> clickableAssetViews,
                                     Map<String, View> nonClickableAssetViews) {
            renderer.registerForImpression(containerView);
            // Only clickable asset views are registered for clicks; nonClickableAssetViews is not
            // used.
            renderer.registerForClicks(clickableAssetViews.values());
            onTrackViews.run();
        }
    }

    /**
     * Exposes a Smaato image through AdMob's image type by delegating each getter.
     */
    private static final class AdMobNativeImage extends com.google.android.gms.ads.formats.NativeAd.Image {

        private final NativeAdAssets.Image image;

        AdMobNativeImage(NativeAdAssets.Image image) {
            this.image = image;
        }

        @Override
        public final Drawable getDrawable() {
            return image.drawable();
        }

        @Override
        public final Uri getUri() {
            return image.uri();
        }

        @Override
        public final double getScale() {
            // Always reports a scale of 1, whatever the image's size.
            return 1;
        }

        @Override
        public final int getWidth() {
            return image.width();
        }

        @Override
        public final int getHeight() {
            return image.height();
        }
    }
}
