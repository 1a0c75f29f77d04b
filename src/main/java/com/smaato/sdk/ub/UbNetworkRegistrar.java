/*
 * Stateless singleton that binds the unified-bidding network stack (client, executioner, network
 * actions and HTTPS-only policy) to their factories under the name "ub_network_client". The
 * factories find one another through that same name: NetworkHttpClientFactory needs the
 * Executioner entry and NetworkActionsFactory needs the HttpsOnlyPolicy entry.
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.execution.Executioner;
import com.smaato.sdk.core.network.execution.HttpsOnlyPolicy;
import com.smaato.sdk.core.network.execution.NetworkActions;
import com.smaato.sdk.core.util.fi.Consumer;

final class UbNetworkRegistrar implements Consumer<DiRegistry> {

    private static final UbNetworkRegistrar instance = new UbNetworkRegistrar();

    private UbNetworkRegistrar() {}
    @Override
    public final void accept(DiRegistry registry) {

        registry.registerFactory("ub_network_client", NetworkClient.class, NetworkHttpClientFactory.getInstance());
        registry.registerFactory("ub_network_client", Executioner.class, ExecutionerFactory.getInstance());
        // Renaming the string on any of these lines breaks lookups in the factories, which
        // hard-code "ub_network_client".
        registry.registerSingletonFactory("ub_network_client", NetworkActions.class, NetworkActionsFactory.getInstance());
        registry.registerSingletonFactory("ub_network_client", HttpsOnlyPolicy.class, HttpsOnlyPolicyFactory.getInstance());
    }

    public static Consumer<DiRegistry> getInstance() {
        return instance;
    }
}
