/*
 * Supplies PrebidErrorMapper instances to the DI registry through one shared factory object, which
 * PrebidRegistrar registers for the PrebidErrorMapper type.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.di.ClassFactory;
import com.smaato.sdk.core.di.DiConstructor;

final class DefaultInstanceFactory implements ClassFactory<PrebidErrorMapper> {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final DefaultInstanceFactory INSTANCE = new DefaultInstanceFactory();

    private DefaultInstanceFactory() {
    }

    @Override
    public final PrebidErrorMapper get(DiConstructor diConstructor) {
        // Ignores the constructor and returns a new mapper on every call.
        return new PrebidErrorMapper();
    }

    public static ClassFactory<PrebidErrorMapper> getInstance() {
        return INSTANCE;
    }
}
