/*
 * Gives callers one shared BiFunction, reached through getInstance, that maps an ad presenter
 * class and its parameter list to an ad type strategy.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.fi.BiFunction;

import java.util.List;

/**
 * Stateless singleton. Every apply call builds a new UBAdTypeStrategy.
 */
final class StrategyFactory implements BiFunction<Class<? extends AdPresenter>, List<?>, AdTypeStrategy> {

    private static final StrategyFactory INSTANCE = new StrategyFactory();

    private StrategyFactory() {
    }

    @NonNull
    @Override
    public AdTypeStrategy apply(@NonNull Class<? extends AdPresenter> adPresenterClass, @NonNull List<?> params) {
        // Each argument is null-checked here, so a null fails with an exception before any
        // strategy is built.
        return new UBAdTypeStrategy(
                Objects.requireNonNull(adPresenterClass),
                Objects.requireNonNull(params)
        );
    }

    static BiFunction<Class<? extends AdPresenter>, List<?>, AdTypeStrategy> getInstance() {
        return INSTANCE;
    }
}
