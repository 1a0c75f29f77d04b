/*
 * Copies the assets of a loaded Smaato native ad into the fields of an AdMob unified native ad
 * mapper, then sends AdMob's view tracking back to the Smaato renderer. The constructor reads the
 * renderer's assets once and fills headline, body, rating, call to action, advertiser, images and
 * icon. trackViews registers the container for impressions and the clickable views for clicks,
 * then runs the supplied callback so its owner knows the views are now tracked.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.view.View;

import androidx.annotation.NonNull;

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
        // An image without a drawable is skipped, so setImages can receive an empty list when no
        // image has one.
        if (!assets.images().isEmpty()) {
            final List nativeAdImageList = new ArrayList<>();
            for (NativeAdAssets.Image image : assets.images()) {
                if (image.drawable() != null) {
                    nativeAdImageList.add(new AdMobNativeImage(image.drawable(), image.uri()));
                }
            }
            setImages(nativeAdImageList);
        }
        // The icon is set only when both the icon and its drawable exist.
        if (assets.icon() != null && assets.icon().drawable() != null) {
            setIcon(new AdMobNativeImage(assets.icon().drawable(), assets.icon().uri()));
        }
        // These overrides stop AdMob from recording clicks and impressions itself; the renderer
        // detects them and they are reported through the mediation callback instead.
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
    }

    @Override
    public void trackViews(@NonNull View containerView, @NonNull Map<String, View> clickableAssetViews, @NonNull Map<String, View> nonClickableAssetViews) {
        renderer.registerForImpression(containerView);
        // Only the clickable asset views are registered; the non-clickable map is ignored.
        renderer.registerForClicks(clickableAssetViews.values());
        // Runs after both registrations, so the owner can stop deferring impression reports.
        this.onTrackViews.run();
    }
}
