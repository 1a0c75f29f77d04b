/*
 * Base for turning a PrebidRequest into a Banner impression, with the size chosen by a subclass
 * through specifySize. map fills in the id, size, api and mime types; EMPTY stands for "no banner"
 * and returns null from map.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.Size;
import com.smaato.sdk.ub.prebid.PrebidRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static com.smaato.sdk.core.ad.AdFormat.RICH_MEDIA;
import static com.smaato.sdk.core.util.collections.Lists.toImmutableList;
import static com.smaato.sdk.core.util.collections.Sets.of;
import static com.smaato.sdk.ub.util.MimeTypeUtils.getSupportedMimeTypes;

abstract class BannerMapper {

    @NonNull
    static final BannerMapper EMPTY = new BannerMapper() {
        @Nullable
        @Override
        final Banner map(String requestId, @NonNull PrebidRequest prebidRequest) {
            return null;
        }

        @NonNull
        @Override
        final Size specifySize(@NonNull PrebidRequest prebidRequest) {
            return new Size(0, 0);
        }
    };

    @Nullable
    Banner map(String requestId, @NonNull PrebidRequest prebidRequest) {
        // Size is computed before the builder runs so the subclass is asked once per map call.
        final Size size = specifySize(prebidRequest);
        return Banner.buildWith(
                builder -> {
                    builder.id = requestId;
                    builder.w = size.width;
                    builder.h = size.height;
                    // RICH_MEDIA in the request's ad formats switches api to {6, 7}; otherwise it
                    // is empty, which Banner.toJson then leaves out.
                    builder.api = prebidRequest.adFormats.contains(RICH_MEDIA) ? Collections.unmodifiableSet(of(6, 7)) : Collections.emptySet();
                    // Copying into a new HashSet before removing VIDEO keeps the request's own
                    // adFormats unchanged; for formats {STATIC_IMAGE, VIDEO} the mime lookup sees
                    // only {STATIC_IMAGE}.
                    final Set<AdFormat> bannerAdFormats = new HashSet<>(prebidRequest.adFormats);
                    bannerAdFormats.remove(AdFormat.VIDEO);
                    builder.mimes = toImmutableList(getSupportedMimeTypes(bannerAdFormats));
                }
        );
    }

    @NonNull
    abstract Size specifySize(@NonNull PrebidRequest prebidRequest);
}
