// Stand-in for the Google Mobile Ads SDK (not served by any reachable registry): only the members that the adapters call.
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;
import java.util.Map;

/** The native ad an adapter hands the host; the stand-in host reads none of its assets. */
public class UnifiedNativeAdMapper {
    public void setHeadline(String headline) {
    }

    public void setBody(String body) {
    }

    public void setStarRating(Double starRating) {
    }

    public void setCallToAction(String callToAction) {
    }

    public void setAdvertiser(String advertiser) {
    }

    public void setImages(List<NativeAd.Image> images) {
    }

    public void setIcon(NativeAd.Image icon) {
    }

    public void setOverrideClickHandling(boolean overrideClickHandling) {
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
    }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }
}
