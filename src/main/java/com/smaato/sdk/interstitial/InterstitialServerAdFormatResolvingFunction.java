/*
 * Maps the ad formats named in a server response to a single interstitial format by intersecting
 * them with the formats given at construction, then classifying what is left. The constructor
 * fixes the candidate list once, and apply picks the result from how many candidates survive and
 * which ones.
 */
package com.smaato.sdk.interstitial;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.CollectionUtils;
import com.smaato.sdk.core.util.collections.Lists;
import com.smaato.sdk.core.util.fi.NullableFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Interstitial fully server ad format resolving function.
 * <p>
 * This function receives a collection of {@link AdFormat} returned from server ad markup
 * and returns interstitial full screen rendered ad format, or {@code null} if it can't be resolved.
 */
public class InterstitialServerAdFormatResolvingFunction implements NullableFunction<Collection<AdFormat>, AdFormat> {

    @NonNull
    private static final List<AdFormat> displayFormats = Lists.of(AdFormat.STATIC_IMAGE, AdFormat.RICH_MEDIA);
    @NonNull
    private static final List<AdFormat> videoFormats = Lists.of(AdFormat.STATIC_IMAGE, AdFormat.VIDEO);

    private final List<AdFormat> formats;

    public InterstitialServerAdFormatResolvingFunction(@NonNull Collection<AdFormat> formats) {
        // Rejects a null collection and keeps an immutable copy, so each apply call starts from
        // the same candidates.
        this.formats = Lists.toImmutableList(Objects.requireNonNull(formats));
    }

    @Nullable
    @Override
    public AdFormat apply(@Nullable Collection<AdFormat> localFormats) {
        // With no local formats there is nothing to match, so no format is resolved.
        if (localFormats == null || localFormats.isEmpty()) {
            return null;
        }
        List<AdFormat> resultList = new ArrayList<>(formats);
        // retainAll reports true only if at least one candidate was dropped.
        boolean removed = resultList.retainAll(localFormats);

        // No candidate dropped means every constructor format is in the local collection, giving
        // INTERSTITIAL.
        if (!removed) {
            return AdFormat.INTERSTITIAL;
        } else if (resultList.size() == 1) {
            return resultList.get(0);
        } else if (CollectionUtils.equalsByElements(displayFormats, resultList)) {
            return AdFormat.DISPLAY;
        } else if (CollectionUtils.equalsByElements(videoFormats, resultList)) {
            return AdFormat.VIDEO;
        } else {
            return null;
        }
    }
}
