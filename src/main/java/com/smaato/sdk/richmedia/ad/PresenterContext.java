package com.smaato.sdk.richmedia.ad;

import android.support.annotation.NonNull;

import com.smaato.sdk.richmedia.mraid.dataprovider.ViewabilityInfo;

/**
 * What the presenters of a builder are for: the MRAID placement type of their ads.
 */
final class PresenterContext {

    @NonNull
    final ViewabilityInfo placementType;

    PresenterContext(@NonNull ViewabilityInfo placementType) {
        this.placementType = placementType;
    }
}
