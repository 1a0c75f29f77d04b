/*
 * Assembles an HttpTasksExecutioner from the dependency container: the shared logger, the
 * NetworkActions registered under the name "ub_network_client" and the networking executor
 * service, with errors mapped by ErrorMapper.NETWORK_LAYER_EXCEPTION.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.DiNetworkLayer;
import com.smaato.sdk.core.network.execution.ErrorMapper;
import com.smaato.sdk.core.network.execution.Executioner;
import com.smaato.sdk.core.network.execution.HttpTasksExecutioner;
import com.smaato.sdk.core.network.execution.NetworkActions;

/**
 * Builds the executioner of the "ub_network_client" network stack.
 */
final class ExecutionerProvider {

    /**
     * Only the static factory is used; the class is never instantiated.
     */
    private ExecutionerProvider() {
    }

    @NonNull
    static Executioner createExecutioner(@NonNull DiConstructor diConstructor) {
        return new HttpTasksExecutioner(DiLogLayer.getLoggerFrom(diConstructor),
                diConstructor.get("ub_network_client", NetworkActions.class),
                DiNetworkLayer.getNetworkingExecutorServiceFrom(diConstructor),
                ErrorMapper.NETWORK_LAYER_EXCEPTION);
    }
}
