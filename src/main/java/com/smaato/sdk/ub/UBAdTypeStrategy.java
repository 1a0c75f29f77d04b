/*
 * Ad type strategy that reports the presenter class given at construction and builds its unique
 * key by joining a list of values with underscores.
 */
package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Joiner;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;

import java.util.List;

final class UBAdTypeStrategy implements AdTypeStrategy {

    @NonNull
    private final Class<? extends AdPresenter> adPresenterClass;
    @NonNull
    private final List<?> fieldValues;

    UBAdTypeStrategy(@NonNull Class<? extends AdPresenter> adPresenterClass, @NonNull List<?> fieldValues) {
        this.adPresenterClass = Objects.requireNonNull(adPresenterClass);
        // A null class or list fails here, at construction.
        this.fieldValues = Lists.toImmutableList(Objects.requireNonNull(fieldValues));
    }

    @NonNull
    @Override
    public String getUniqueKeyForType() {
        // Example: values ("pub", "space", 2) give the key "pub_space_2".
        return Joiner.join("_", fieldValues);
    }

    @NonNull
    @Override
    public Class<? extends AdPresenter> getAdPresenterClass() {
        return adPresenterClass;
    }
}
