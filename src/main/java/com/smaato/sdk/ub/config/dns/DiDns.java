/*
 * Registers one DnsResolver, built with the container's Context, through registerSingletonFactory.
 */
package com.smaato.sdk.ub.config.dns;

import android.content.Context;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.di.DiRegistry;

/**
 * The DNS part of the DI container.
 */
public final class DiDns {

    private DiDns() {
    }

    @NonNull
    public static DiRegistry createRegistry() {
        return DiRegistry.of(registry ->
                registry.registerSingletonFactory(DnsResolver.class, di -> new DnsResolver(di.get(Context.class))));
    }
}
