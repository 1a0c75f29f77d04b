/*
 * Singleton factory that creates a NetworkHttpClient from the core logger and the Executioner
 * registered under "ub_network_client".
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.NetworkClient;
import com.smaato.sdk.core.network.NetworkHttpClient;
import com.smaato.sdk.core.network.execution.Executioner;

final class NetworkHttpClientFactory implements ClassFactory<NetworkClient> {
    private static final NetworkHttpClientFactory instance = new NetworkHttpClientFactory();

    private NetworkHttpClientFactory() {

    }
    @Override
    public final NetworkClient get(DiConstructor constructor) {
        // UbNetworkRegistrar binds both NetworkClient and Executioner with registerFactory, not
        // registerSingletonFactory, and the executioner lookup must use the same
        // "ub_network_client" name to reach ExecutionerFactory.
        return new NetworkHttpClient(
                DiLogLayer.getLoggerFrom(constructor),
                constructor.get("ub_network_client", Executioner.class)
        );
    }
    public static ClassFactory<NetworkClient> getInstance() {
        return instance;
    }
}
