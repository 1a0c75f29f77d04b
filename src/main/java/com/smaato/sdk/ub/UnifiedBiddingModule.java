/*
 * Public entry that turns the presenter-to-module map into a DI registry backed by
 * DiModuleConsumer, and defines the formats unified bidding can request.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.util.collections.Lists;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class UnifiedBiddingModule {

    /**
     * Fixed immutable list of the three formats UnifiedBiddingInitFactory offers each module; a
     * format a module supports but absent here never enters the mapping.
     */
    @NonNull
    static final List<AdFormat> supportedFormats = Lists.toImmutableListOf(AdFormat.STATIC_IMAGE, AdFormat.RICH_MEDIA, AdFormat.VIDEO);

    @NonNull
    public static DiRegistry  createRegistry(@NonNull Map<Class<?extends AdPresenter>, ModuleInterface> moduleMap) {
        // A null map is rejected here, because DiModuleConsumer and UnifiedBiddingInitFactory
        // store it without checking and would only fail later, on apply.
        Objects.requireNonNull(moduleMap);
        return DiRegistry.of(
                DiModuleConsumer.create(moduleMap)
        );
    }
}
