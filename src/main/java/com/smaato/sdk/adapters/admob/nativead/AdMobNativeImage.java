/*
 * Wraps a drawable and its URI as an AdMob NativeAd.Image so that Smaato image assets can be
 * passed to the AdMob mapper. The scale is always 1.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.NativeAd;

public class AdMobNativeImage extends NativeAd.Image {
    @NonNull
    private final Drawable drawable;
    @NonNull
    private final Uri uri;

    AdMobNativeImage(@NonNull Drawable drawable, @NonNull Uri uri) {
        this.drawable = drawable;
        this.uri = uri;
    }

    @NonNull
    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @NonNull
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public double getScale() {
        return 1;
    }
}
