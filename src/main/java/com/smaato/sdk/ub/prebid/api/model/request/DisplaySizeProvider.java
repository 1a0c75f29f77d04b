/*
 * Reports the impression size as the whole display in pixels, taken from system resources,
 * whatever the bid params are. For example, a 1080×2340 screen gives Size(1080, 2340).
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.ub.prebid.PrebidBidParams;

public final class DisplaySizeProvider extends ImpBuilder {

    @Override
    @NonNull
    final Size getSize(@NonNull PrebidBidParams params) {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        return new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
