/*
 * Predicate that accepts only the RICH_MEDIA and STATIC_IMAGE ad formats, shared through one
 * stateless instance.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.fi.Predicate;

final class AdFormatPredicate implements Predicate<AdFormat> {

    private static final AdFormatPredicate INSTANCE = new AdFormatPredicate();

    private AdFormatPredicate() {
    }

    @Override
    public final boolean test(AdFormat adFormat) {
        // Every other format, including VIDEO and null, falls through to false.
        if (adFormat == AdFormat.RICH_MEDIA || adFormat == AdFormat.STATIC_IMAGE) {
            return true;
        }
        return false;
    }

    public static Predicate<AdFormat> getInstance() {
        return INSTANCE;
    }
}
