/*
 * Builds a PrebidLoader for the DI registry, and PrebidModuleInstaller registers this shared
 * factory for the PrebidLoader type. The endpoint comes from a system property when it is set, and
 * from the default endpoint constant otherwise. The network client comes from DiUBNetworkLayer,
 * and the other collaborators are resolved from the constructor.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.ad.ApiAdResponseCache;
import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.ub.DiUBNetworkLayer;
import com.smaato.sdk.ub.ReporterSettings;
import com.smaato.sdk.ub.prebid.api.PrebidResponseMapper;
import com.smaato.sdk.ub.prebid.api.model.request.BidRequestBuilder;

import java.util.HashMap;

final class PrebidLoaderFactory implements ClassFactory<PrebidLoader> {

    private static final PrebidLoaderFactory INSTANCE = new PrebidLoaderFactory();

    private PrebidLoaderFactory() {
    }

    /**
     * The argument order must match the PrebidLoader constructor. The system property is read
     * again on each call, so a change affects only loaders built after it.
     */
    @Override
    public final PrebidLoader get(DiConstructor diConstructor) {
        // Each loader gets its own new HashMap, so loaders never share pending requests.
        // PrebidLoader wraps the map in a synchronized view.
        return new PrebidLoader(
                System.getProperty(ReporterSettings.PREBID_URL_PROPERTY, ReporterSettings.PREBID_ENDPOINT),
                DiUBNetworkLayer.getNetworkClient(diConstructor),
                diConstructor.get(BidRequestBuilder.class),
                diConstructor.get(PrebidResponseMapper.class),
                diConstructor.get(ApiAdResponseCache.class),
                new HashMap<>(),
                diConstructor.get(NetworkErrorMapper.class)
        );
    }

    public static ClassFactory<PrebidLoader> getInstance() {
        return INSTANCE;
    }
}
