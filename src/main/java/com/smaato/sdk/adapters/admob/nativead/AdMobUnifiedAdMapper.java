/*
 * Converts a Smaato renderer's assets into AdMob unified native ad fields when the mapper is
 * built. Later, when AdMob calls trackViews, it registers the ad's views with the renderer and
 * runs the supplied callback. Click handling and impression recording are both overridden, so
 * AdMob does not detect these events itself; the Smaato renderer's registrations supply them
 * instead.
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
        NativeAdAssets assets = renderer.getAssets();
        Objects.onNotNull(assets.title(), this::setHeadline);
        Objects.onNotNull(assets.text(), this::setBody);
        Objects.onNotNull(assets.rating(), this::setStarRating);
        Objects.onNotNull(assets.cta(), this::setCallToAction);
        Objects.onNotNull(assets.sponsored(), this::setAdvertiser);
        // Images without a drawable are skipped, so setImages may get an empty list even when the
        // assets had images. No images at all leaves the AdMob images unset.
        if (!assets.images().isEmpty()) {
            List<NativeAd.Image> images = new ArrayList<>();
            for (NativeAdAssets.Image image : assets.images()) {
                if (image.drawable() != null) {
                    images.add(new AdMobNativeImage(image.drawable(), image.uri()));
                }
            }
            setImages(images);
        }
        // The icon is set only when both the icon and its drawable are present.
        if (assets.icon() != null && assets.icon().drawable() != null) {
            setIcon(new AdMobNativeImage(assets.icon().drawable(), assets.icon().uri()));
        }
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
    }

    @Override
    public void trackViews(@NonNull View view, @NonNull Map<String, View> clickableAssetViews
            , @NonNull Map<String, View> nonClickableAssetViews) {
        // The root view is registered for impressions, and only the clickable asset views are
        // registered for clicks.
        renderer.registerForImpression(view);
        renderer.registerForClicks(clickableAssetViews.values());
        // Runs after registration so that the owner can report an impression that arrived before
        // the views were tracked.
        onTrackViews.run();
    }
}
