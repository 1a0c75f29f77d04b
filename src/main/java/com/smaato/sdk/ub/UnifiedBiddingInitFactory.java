/*
 * DI factory for the function that builds a PrebidRequestManager from a publisher id. The returned
 * function captures the DI constructor. On each apply it asks every module in the map which of
 * UnifiedBiddingModule's supported formats it handles. It then combines the resulting
 * presenter-to-formats mapping with the bidder, the config repository, the "UnifiedBidding"
 * key-value holder and the user info supplier taken from the constructor.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdFormat;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.SharedKeyValuePairsHolder;
import com.smaato.sdk.core.ad.UserInfoSupplier;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.framework.ModuleInterface;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.ub.config.PrebidConfigRepository;
import com.smaato.sdk.ub.prebid.PrebidBidder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class UnifiedBiddingInitFactory implements ClassFactory<PrebidRequestManager.RequestManagerFactory> {
    /**
     * Stored by reference, not copied, and iterated anew on every apply rather than once at
     * construction.
     */
    private final Map<Class<? extends AdPresenter>, ModuleInterface> moduleMap;

    private UnifiedBiddingInitFactory(Map<Class<? extends AdPresenter>, ModuleInterface> moduleMap) {
        this.moduleMap = moduleMap;
    }

    @Override
    public final PrebidRequestManager.RequestManagerFactory get(DiConstructor constructor) {
        return new PrebidRequestManager.RequestManagerFactory() {
            @Override
            @NonNull
            public final PrebidRequestManager apply(@NonNull String publisherId) {
                // Dependencies are resolved when apply runs, which UnifiedBidding.init triggers,
                // not when the DI calls get.
                final Logger logger = DiLogLayer.getLoggerFrom(constructor);
                final HashMap<Class<? extends AdPresenter>, Set<AdFormat>> presenterSupportedAdMapping = new HashMap<>();

                // Example: if the first module supports STATIC_IMAGE and RICH_MEDIA and the second
                // only VIDEO, the mapping has two entries with those sets; a module supporting
                // none still gets an entry with an empty set.
                for (Map.Entry<Class<? extends AdPresenter>, ModuleInterface> moduleEntry : moduleMap.entrySet()) {
                    final Set<AdFormat> adFormats = new HashSet<>();
                    for (AdFormat supportedFormat : UnifiedBiddingModule.supportedFormats) {
                        if (moduleEntry.getValue().isFormatSupported(supportedFormat, logger)) {
                            adFormats.add(supportedFormat);
                        }
                    }
                    presenterSupportedAdMapping.put(moduleEntry.getKey(), adFormats);
                }

                // Each apply builds a separate manager with its own new, empty HashMap argument;
                // the holder lookup relies on the "UnifiedBidding" name that DiModuleConsumer
                // registers.
                return new PrebidRequestManager(
                        publisherId,
                        DiLogLayer.getLoggerFrom(constructor),
                        presenterSupportedAdMapping,
                        constructor.get(PrebidBidder.class),
                        constructor.get(PrebidConfigRepository.class),
                        new HashMap<>(),
                        constructor.get("UnifiedBidding", SharedKeyValuePairsHolder.class),
                        constructor.get(UserInfoSupplier.class)
                );
            }
        };
    }

    public static ClassFactory<PrebidRequestManager.RequestManagerFactory> create(Map<Class<? extends AdPresenter>, ModuleInterface> modules) {
        return new UnifiedBiddingInitFactory(modules);
    }
}
