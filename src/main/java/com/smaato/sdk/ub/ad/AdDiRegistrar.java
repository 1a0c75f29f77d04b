/*
 * Registers the ad error-reporting factories into a DiRegistry; PublisherBundleInfo.createRegistry
 * wraps this singleton with DiRegistry.of.
 */
package com.smaato.sdk.ub.ad;

import com.smaato.sdk.core.ErrorReporting;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.fi.Consumer;

final class AdDiRegistrar implements Consumer<DiRegistry> {

    private static final AdDiRegistrar INSTANCE = new AdDiRegistrar();

    private AdDiRegistrar() {
    }

    @Override
    public void accept(DiRegistry registry) {
        registry.registerFactory(ErrorReporting.class, ErrorReporterFactory.getInstance());
        // ErrorReporterFactory resolves AdErrorEventFactory from the container, so the
        // ErrorReporting entry relies on this registration.
        registry.registerFactory(AdErrorEventFactory.class, AdComponentFactory.getInstance());
    }

    static Consumer<DiRegistry> getInstance() {
        return INSTANCE;
    }
}
