/*
 * Adapts a Smaato native image to AdMob's NativeAd.Image by holding a drawable and its URI and
 * returning both unchanged from AdMob's getters.
 */
package com.smaato.sdk.adapters.admob.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.formats.NativeAd;

public class AdMobNativeImage extends NativeAd.Image {
    @NonNull
    public final Drawable drawable;
    @NonNull
    public final Uri uri;

    public AdMobNativeImage(@NonNull Drawable drawable, @NonNull Uri uri) {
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

    /**
     * Scale is always reported as 1.0; no scale is taken from the source image.
     */
    @Override
    public double getScale() {
        return 1.0;
    }
}
