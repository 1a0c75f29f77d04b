/*
 * Supplies a fresh random UUID from UUID.randomUUID on every call, through one shared stateless
 * instance.
 */
package com.smaato.sdk.ub.prebid.api.model.request;

import com.smaato.sdk.core.util.fi.Supplier;

import java.util.UUID;

final class UuidSupplier implements Supplier<UUID> {

    private static final UuidSupplier INSTANCE = new UuidSupplier();

    private UuidSupplier() {
    }

    @Override
    public final UUID get() {
        return UUID.randomUUID();
    }

    public static Supplier<UUID> getInstance() {
        return INSTANCE;
    }
}
