/*
 * Stateless singleton factory that hands Executioner creation to ExecutionerProvider, along with
 * the DI constructor; UbNetworkRegistrar registers it under "ub_network_client", where
 * NetworkHttpClientFactory looks it up.
 */
package com.smaato.sdk.ub;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.network.execution.Executioner;

final class ExecutionerFactory implements ClassFactory<Executioner> {
    private static final ExecutionerFactory instance = new ExecutionerFactory();

    private ExecutionerFactory() {}

    @Override
    public final Executioner get(DiConstructor constructor) {
        return ExecutionerProvider.createExecutioner(constructor);
    }

    public static ClassFactory<Executioner> getInstance() {
        return instance;
    }
}
