/*
 * Builds the AdMob unified native ad mapper from a loaded Smaato renderer. The constructor copies
 * the renderer's text assets, images and icon into AdMob's setters, and trackViews later hands the
 * views AdMob supplies back to the renderer. Click handling and impression recording are
 * overridden, so the adapter reports those events itself, and the onTrackViews runnable tells the
 * owner that the views are now registered.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.graphics.drawable.Drawable;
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
    public final NativeAdRenderer renderer;
    public final Runnable onTrackViews;

    public AdMobUnifiedAdMapper(NativeAdRenderer renderer, Runnable onTrackViews) {
        this.renderer = renderer;
        this.onTrackViews = onTrackViews;
        NativeAdAssets assets = renderer.getAssets();
        Objects.onNotNull(assets.title(), this::setHeadline);
        Objects.onNotNull(assets.text(), this::setBody);
        Objects.onNotNull(assets.rating(), this::setStarRating);
        Objects.onNotNull(assets.cta(), this::setCallToAction);
        Objects.onNotNull(assets.sponsored(), this::setAdvertiser);

        // setImages runs only when the source has images, and images whose drawable is null are
        // skipped, so the list passed on can be empty if none of them has a drawable.
        if (!assets.images().isEmpty()) {
            List<NativeAd.Image> aDMobImages = new ArrayList<>();
            for (NativeAdAssets.Image image : assets.images()) {
                Drawable drawable = image.drawable();
                if (drawable != null) {
                    aDMobImages.add(new AdMobNativeImage(drawable, image.uri()));
                }
            }
            setImages(aDMobImages);
        }
        // An icon without a drawable is skipped, so no icon is set for it.
        if (assets.icon() != null && assets.icon().drawable() != null) {
            setIcon(new AdMobNativeImage(assets.icon().drawable(), assets.icon().uri()));
        }
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
    }

    @Override
    public void trackViews(@NonNull View containerView, @NonNull Map<String, View> clickViews, @NonNull Map<String, View> impressionViews) {
        renderer.registerForImpression(containerView);
        renderer.registerForClicks(clickViews.values());
        onTrackViews.run();
    }
}
