/*
 * Holds one loaded rich media ad, unchanged once built: the request and response context it came
 * from, the markup to render, its size and its placement type. The interactor reads ids and expiry
 * from the context, and the view factory reads the placement type.
 */
package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.core.ad.AdObject;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;

/**
 * A rich media ad (banner or interstitial): its markup, its size in dp and its MRAID placement
 * type.
 */
public final class InterstitialAdObject implements AdObject {

    @NonNull
    private final SomaApiContext somaApiContext;
    @NonNull
    private final String content;
    private final int width;
    private final int height;
    @NonNull
    private final ViewabilityInfo placementType;

    /**
     * Package-private, so only this package builds ads. No argument is checked, so empty markup or
     * a zero size pass through as given.
     */
    InterstitialAdObject(@NonNull SomaApiContext somaApiContext, @NonNull String content, int width, int height,
                         @NonNull ViewabilityInfo placementType) {
        this.somaApiContext = somaApiContext;
        this.content = content;
        this.width = width;
        this.height = height;
        this.placementType = placementType;
    }

    @NonNull
    public SomaApiContext getSomaApiContext() {
        return somaApiContext;
    }

    @NonNull
    public String getContent() {
        return content;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @NonNull
    public ViewabilityInfo getPlacementType() {
        return placementType;
    }
}
