/*
 * Builds a dependency-injection registry for a separate network stack. Every binding uses the name
 * "ub_network_client", which keeps it apart from any other bindings of the same types. Resolving
 * the NetworkClient resolves an Executioner, that resolves the NetworkActions, and those resolve
 * the HttpsOnlyPolicy, all under that same name. getNetworkClient reads the client once a
 * DiConstructor built with this registry exists.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.DiNetworkLayer;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkHttpClient;
import com.smaato.sdk.core.network.execution.ErrorMapper;
import com.smaato.sdk.core.network.execution.Executioner;
import com.smaato.sdk.core.network.execution.HttpTasksExecutioner;
import com.smaato.sdk.core.network.execution.HttpsOnlyPolicy;
import com.smaato.sdk.core.network.execution.NetworkActions;
import com.smaato.sdk.core.util.collections.Lists;

public final class DiUBNetworkLayer {

    private DiUBNetworkLayer() {
    }

    public static @NonNull DiRegistry createRegistry() {
        return DiRegistry.of(registry -> {
            // This is a plain factory, so each lookup builds a new client. Its Executioner comes
            // from the named binding below, not from any unnamed one.
            registry.registerFactory("ub_network_client", NetworkClient.class, dependenciesResolver ->
                    new NetworkHttpClient(DiLogLayer.getLoggerFrom(dependenciesResolver),
                            dependenciesResolver.get("ub_network_client", Executioner.class))
            );

            // Also a plain factory, but the NetworkActions it wraps is a singleton, so all
            // executioners share one instance. Failures are mapped with the network-layer error
            // mapper.
            registry.registerFactory("ub_network_client", Executioner.class, dependenciesResolver ->
                    new HttpTasksExecutioner(DiLogLayer.getLoggerFrom(dependenciesResolver),
                            dependenciesResolver.get("ub_network_client", NetworkActions.class),
                            DiNetworkLayer.getNetworkingExecutorServiceFrom(dependenciesResolver),
                            ErrorMapper.NETWORK_LAYER_EXCEPTION)
            );

            // Singleton under the shared name. Its HTTPS policy is resolved from that same name.
            registry.registerSingletonFactory("ub_network_client", NetworkActions.class, dependenciesResolver ->
                    new NetworkActions(DiLogLayer.getLoggerFrom(dependenciesResolver),
                            DiNetworkLayer.getUrlCreatorFrom(dependenciesResolver),
                            DiNetworkLayer.getNetworkStateMonitorFrom(dependenciesResolver),
                            dependenciesResolver.get("ub_network_client", HttpsOnlyPolicy.class))
            );

            // The policy gets four of the BuildConfig endpoint constants; DNS_URL is not passed
            // here.
            registry.registerSingletonFactory("ub_network_client", HttpsOnlyPolicy.class, dependenciesResolver ->
                    new HttpsOnlyPolicy(
                            DiLogLayer.getLoggerFrom(dependenciesResolver),
                            Lists.of(
                                    BuildConfig.SOMA_UB_URL,
                                    BuildConfig.CONFIGURATION_URL,
                                    BuildConfig.CONFIG_LOG_URL,
                                    BuildConfig.EVENT_LOG_URL
                            ),
                            DiNetworkLayer.getUrlCreatorFrom(dependenciesResolver),
                            DiNetworkLayer.getNetworkSecurityPolicyOptional(dependenciesResolver))
            );
        });
    }

    /**
     * The DiConstructor must hold this registry, and the name must match the one used at
     * registration, or the lookup cannot find the client.
     */
    public static @NonNull NetworkClient getNetworkClient(@NonNull DiConstructor di) {
        return di.get("ub_network_client", NetworkClient.class);
    }

}
