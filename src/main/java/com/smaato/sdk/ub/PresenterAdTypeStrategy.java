package com.smaato.sdk.ub;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.repository.AdTypeStrategy;
import com.smaato.sdk.core.util.Joiner;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.util.collections.Lists;

import java.util.List;

final class PresenterAdTypeStrategy implements AdTypeStrategy {
    @NonNull
    private final Class <? extends AdPresenter> adPresenterClass;
    @NonNull
    private final List<?> keyClasses;

    PresenterAdTypeStrategy(@NonNull Class<? extends AdPresenter> adPresenterClass, @NonNull List<?> keyClasses) {
        this.adPresenterClass = Objects.requireNonNull(adPresenterClass);
        // Stored as an immutable list, so the key cannot be changed through this class.
        this.keyClasses = Lists.toImmutableList(Objects.requireNonNull(keyClasses));
    }

    /**
     * The key joins the key objects with "_", e.g. "a" and "b" give "a_b", so the order of
     * keyClasses matters.
     */
    @NonNull
    @Override
    public final String getUniqueKeyForType() {
        return Joiner.join("_", keyClasses);
    }

    @NonNull
    @Override
    public final Class<? extends AdPresenter> getAdPresenterClass() {
        return adPresenterClass;
    }
}
