package com.smaato.sdk.richmedia.mraid.dataprovider;

/**
 * The MRAID expand properties that the creative set: the size of the expanded ad.
 */
public final class ViewDataEntry {

    public final int width;
    public final int height;

    public ViewDataEntry(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
