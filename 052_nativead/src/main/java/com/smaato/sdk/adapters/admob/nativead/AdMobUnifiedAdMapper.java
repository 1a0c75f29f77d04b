/*
 * Adapts a loaded Smaato native ad to AdMob's unified native format. The constructor copies each
 * asset the renderer supplies into the mapper. Later, trackViews passes the container and the
 * clickable views back to the renderer, so Smaato records impressions and clicks instead of AdMob.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.nativead.NativeAdAssets;
import com.smaato.sdk.nativead.NativeAdRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdMobUnifiedAdMapper extends UnifiedNativeAdMapper {

    private final NativeAdRenderer renderer;
    private final Runnable onTrackViews;

    AdMobUnifiedAdMapper(NativeAdRenderer renderer, Runnable onTrackViews) {
        this.renderer = renderer;
        this.onTrackViews = onTrackViews;
        final NativeAdAssets assets = renderer.getAssets();
        Objects.onNotNull(assets.title(), this::setHeadline);
        Objects.onNotNull(assets.text(), this::setBody);
        Objects.onNotNull(assets.rating(), this::setStarRating);
        Objects.onNotNull(assets.cta(), this::setCallToAction);
        Objects.onNotNull(assets.sponsored(), this::setAdvertiser);
        // Only images that carry a drawable are mapped. If none do, setImages still receives an
        // empty list, while an empty asset list leaves the images unset.
        if (!assets.images().isEmpty()) {
            final List<NativeAd.Image> images = new ArrayList<>();
            for (NativeAdAssets.Image image : assets.images()) {
                if (image.drawable() != null) {
                    images.add(new AdMobNativeImage(image.drawable(), image.uri()));
                }
            }
            setImages(images);
        }
        // The icon is set only when both the icon and its drawable exist.
        if (assets.icon() != null && assets.icon().drawable() != null) {
            setIcon(new AdMobNativeImage(assets.icon().drawable(), assets.icon().uri()));
        }
        setOverrideClickHandling(true); // disable tracking for assets
        setOverrideImpressionRecording(true); // disable default impression tracking
    }

    /**
     * AdMob callback for impression and click tracking
     */
    @Override
    public void trackViews(
            @NonNull View container,
            @NonNull Map<String, View> clickableAssetViews,
            @NonNull Map<String, View> nonClickableAssetViews) {
        // The renderer takes over view tracking here because the constructor switched off AdMob's
        // own click and impression handling.
        renderer.registerForImpression(container);
        renderer.registerForClicks(clickableAssetViews.values());

        // Runs only after registration, so the adapter's callback can stop deferring and post any
        // impression that arrived earlier.
        onTrackViews.run();
    }
}
