package com.smaato.sdk.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The parts of a native ad that the app shows; a part the ad does not have is null.
 */
public final class NativeAdAssets {

    @Nullable
    private final String title;
    @Nullable
    private final String text;
    @Nullable
    private final String sponsored;
    @Nullable
    private final String cta;
    @Nullable
    private final Double rating;
    @Nullable
    private final Image icon;
    @NonNull
    private final List<Image> images;

    NativeAdAssets(@Nullable String title, @Nullable String text, @Nullable String sponsored, @Nullable String cta,
                   @Nullable Double rating, @Nullable Image icon, @NonNull List<Image> images) {
        this.title = title;
        this.text = text;
        this.sponsored = sponsored;
        this.cta = cta;
        this.rating = rating;
        this.icon = icon;
        this.images = images;
    }

    @Nullable
    public String title() {
        return title;
    }

    @Nullable
    public String text() {
        return text;
    }

    /**
     * The name of the advertiser.
     */
    @Nullable
    public String sponsored() {
        return sponsored;
    }

    /**
     * The text of the call-to-action button.
     */
    @Nullable
    public String cta() {
        return cta;
    }

    /**
     * The rating of the advertised product, e.g. 4.5 of 5 stars.
     */
    @Nullable
    public Double rating() {
        return rating;
    }

    @Nullable
    public Image icon() {
        return icon;
    }

    /**
     * The main images; empty when the ad has none.
     */
    @NonNull
    public List<Image> images() {
        return images;
    }

    /**
     * An image of the ad: its URI, and its drawable unless the request asked for URLs only or the
     * image could not be loaded.
     */
    public static final class Image {

        @NonNull
        private final Uri uri;
        @Nullable
        volatile Drawable drawable;

        Image(@NonNull Uri uri) {
            this.uri = uri;
        }

        @Nullable
        public Drawable drawable() {
            return drawable;
        }

        @NonNull
        public Uri uri() {
            return uri;
        }
    }
}
