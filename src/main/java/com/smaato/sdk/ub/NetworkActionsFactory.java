/*
 * Singleton factory that builds NetworkActions from the core logger, URL creator and network state
 * monitor, plus the HttpsOnlyPolicy taken from the DI graph.
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.DiNetworkLayer;
import com.smaato.sdk.core.network.execution.HttpsOnlyPolicy;
import com.smaato.sdk.core.network.execution.NetworkActions;

final class NetworkActionsFactory implements ClassFactory<NetworkActions> {
    private static final NetworkActionsFactory instance = new NetworkActionsFactory();

    private NetworkActionsFactory() {
    }

    @Override
    public final NetworkActions get(DiConstructor constructor) {
        // The policy is looked up by the name "ub_network_client" because UbNetworkRegistrar
        // registers HttpsOnlyPolicy only under that name, as a singleton; an unnamed lookup would
        // not reach that entry.
        return new NetworkActions(
                DiLogLayer.getLoggerFrom(constructor),
                DiNetworkLayer.getUrlCreatorFrom(constructor),
                DiNetworkLayer.getNetworkStateMonitorFrom(constructor),
                constructor.get("ub_network_client", HttpsOnlyPolicy.class)
        );
    }

    public static ClassFactory<NetworkActions> getInstance() {
        return instance;
    }
}
