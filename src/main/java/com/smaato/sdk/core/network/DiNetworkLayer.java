/*
 * Wires the HTTP stack into the container. The URL creator, network monitor and security policy
 * feed HttpsOnlyPolicy and NetworkActions. HttpTasksExecutioner runs NetworkActions on the named
 * executor, and NetworkHttpClient sends its requests through an executioner. Several factories get
 * the Logger from DiLogLayer, so the log layer's registry must be in the same container for those
 * lookups to succeed. The static getters are the lookups that the factories themselves use.
 */
package com.smaato.sdk.core.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.core.di.DiConstructor;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.log.DiLogLayer;
import com.smaato.sdk.core.network.execution.ErrorMapper;
import com.smaato.sdk.core.network.execution.Executioner;
import com.smaato.sdk.core.network.execution.HttpTasksExecutioner;
import com.smaato.sdk.core.network.execution.HttpsOnlyPolicy;
import com.smaato.sdk.core.network.execution.NetworkActions;
import com.smaato.sdk.flow.Flow;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The network layer of the SDK's DI container. Each lookup of {@link NetworkClient} gives a new
 * client (a client has one listener); the rest is shared.
 */
public final class DiNetworkLayer {

    /**
     * The executor is registered under this name together with its type, and
     * getNetworkingExecutorServiceFrom must use the same name to find it.
     */
    private static final String NETWORKING_EXECUTOR = "networkingExecutor";

    private DiNetworkLayer() {
    }

    /**
     * Registers the network layer; the logger comes from the log layer.
     *
     * @param httpsOnly whether plain http is refused
     */
    @NonNull
    public static DiRegistry createRegistry(@NonNull Context context, boolean httpsOnly) {
        return DiRegistry.of(registry -> {
            // A cached pool makes threads as requests need them and reuses idle ones; its threads
            // are named "network" and run at normal priority.
            registry.registerSingletonFactory(NETWORKING_EXECUTOR, ExecutorService.class, di ->
                    Executors.newCachedThreadPool(new Flow.Executors.NamedFactory("network", Thread.NORM_PRIORITY)));
            registry.registerSingletonFactory(UrlCreator.class, di -> new UrlCreator());
            registry.registerSingletonFactory(NetworkStateMonitor.class, di -> new NetworkStateMonitor(context));
            registry.registerSingletonFactory(NetworkSecurityPolicy.class, di -> new NetworkSecurityPolicy(httpsOnly));
            // The policy gets an empty list and the security policy through the optional lookup,
            // so its factory does not fail when no NetworkSecurityPolicy is registered.
            registry.registerSingletonFactory(HttpsOnlyPolicy.class, di ->
                    new HttpsOnlyPolicy(DiLogLayer.getLoggerFrom(di), Collections.emptyList(),
                            getUrlCreatorFrom(di), getNetworkSecurityPolicyOptional(di)));
            registry.registerSingletonFactory(NetworkActions.class, di ->
                    new NetworkActions(DiLogLayer.getLoggerFrom(di), getUrlCreatorFrom(di),
                            getNetworkStateMonitorFrom(di), di.get(HttpsOnlyPolicy.class)));
            // Registered per lookup, so each new NetworkClient gets its own executioner, while all
            // of them share NetworkActions and the one executor.
            registry.registerFactory(Executioner.class, di ->
                    new HttpTasksExecutioner(DiLogLayer.getLoggerFrom(di), di.get(NetworkActions.class),
                            getNetworkingExecutorServiceFrom(di), ErrorMapper.NETWORK_LAYER_EXCEPTION));
            registry.registerFactory(NetworkClient.class, di ->
                    new NetworkHttpClient(DiLogLayer.getLoggerFrom(di), di.get(Executioner.class)));
        });
    }

    /**
     * The executor that network requests run on.
     */
    @NonNull
    public static ExecutorService getNetworkingExecutorServiceFrom(@NonNull DiConstructor diConstructor) {
        // Looked up by name as well as type, matching the named registration above.
        return diConstructor.get(NETWORKING_EXECUTOR, ExecutorService.class);
    }

    @NonNull
    public static UrlCreator getUrlCreatorFrom(@NonNull DiConstructor diConstructor) {
        return diConstructor.get(UrlCreator.class);
    }

    @NonNull
    public static NetworkStateMonitor getNetworkStateMonitorFrom(@NonNull DiConstructor diConstructor) {
        return diConstructor.get(NetworkStateMonitor.class);
    }

    /**
     * The security policy, or null when the container has none.
     */
    @Nullable
    public static NetworkSecurityPolicy getNetworkSecurityPolicyOptional(@NonNull DiConstructor diConstructor) {
        // Uses the unnamed registration; unlike the getters above, this one returns null instead
        // of requiring the entry.
        return diConstructor.getOrNull(null, NetworkSecurityPolicy.class);
    }
}
