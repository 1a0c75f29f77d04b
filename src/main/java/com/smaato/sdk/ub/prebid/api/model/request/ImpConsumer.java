/*
 * Copies one impression's id and size into a Banner.Builder, along with API frameworks and MIME
 * types derived from the ad formats of a PrebidBidParams request.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.ub.prebid.PrebidBidParams;
import com.smaato.sdk.ub.util.MimeTypes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class ImpConsumer implements Consumer<Banner.Builder> {

    private final String impId;
    private final Size size;
    private final PrebidBidParams request;

    private ImpConsumer(String impId, Size size, PrebidBidParams request) {
        this.impId = impId;
        this.size = size;
        this.request = request;
    }

    @Override
    public final void accept(Banner.Builder target) {
        target.id = impId;
        target.w = size.width;
        target.h = size.height;
        // API framework 6 is only declared for rich media
        target.api = request.adFormats.contains(AdFormat.RICH_MEDIA)
                ? Collections.singleton(6)
                : Collections.<Integer>emptySet();
        // Works on a copy so the request's own format set is left unchanged, and drops VIDEO so
        // the banner MIME list covers only the remaining formats; for example, formats
        // {RICH_MEDIA, VIDEO} give api {6} and MIME types for RICH_MEDIA alone.
        final Set<AdFormat> newAdFormats = new HashSet<>(request.adFormats);
        newAdFormats.remove(AdFormat.VIDEO);
        target.mimes = Lists.toImmutableList(MimeTypes.getMimeTypes(newAdFormats));
    }

    public static Consumer<Banner.Builder> of(String impId, Size size, PrebidBidParams request) {
        return new ImpConsumer(impId, size, request);
    }
}
