package com.smaato.sdk.ub;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.DiNetworkLayer;
import com.smaato.sdk.core.network.execution.HttpsOnlyPolicy;
import com.smaato.sdk.core.util.collections.Lists;

final class HttpsOnlyPolicyFactory implements ClassFactory<HttpsOnlyPolicy> {
    private static final HttpsOnlyPolicyFactory instance = new HttpsOnlyPolicyFactory();

    private HttpsOnlyPolicyFactory() {
    }

    /**
     * Builds the policy from the four ReporterSettings URLs in the order written, the prebid URL
     * first, plus the optional network security policy from the core network layer.
     */
    @Override
    public final HttpsOnlyPolicy get(DiConstructor constructor) {
        return new HttpsOnlyPolicy(
                DiLogLayer.getLoggerFrom(constructor),
                Lists.of(ReporterSettings.PREBID_URL, ReporterSettings.CONFIG_URL, ReporterSettings.CONFIG_LOG_URL, ReporterSettings.EVENT_LOG_URL),
                DiNetworkLayer.getUrlCreatorFrom(constructor),
                DiNetworkLayer.getNetworkSecurityPolicyOptional(constructor)
        );
    }

    public static ClassFactory<HttpsOnlyPolicy> getInstance() {
        return instance;
    }
}
