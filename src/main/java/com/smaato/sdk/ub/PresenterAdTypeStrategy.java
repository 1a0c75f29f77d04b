/*
 * Ad-type strategy that pairs an ad presenter class with an ordered list of key objects, which are
 * joined into the type's unique key.
 */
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
    private final List<?> keyParts;

    PresenterAdTypeStrategy(@NonNull Class<? extends AdPresenter> adPresenterClass, @NonNull List<?> keyParts) {
        // Both arguments are rejected when null before being stored, so the getters never return
        // null.
        this.adPresenterClass = Objects.requireNonNull(adPresenterClass);
        this.keyParts = Lists.toImmutableList(Objects.requireNonNull(keyParts));
    }

    /**
     * The key joins the key objects with "_", e.g. "a" and "b" give "a_b", so the order of
     * keyParts matters.
     */
    @NonNull
    @Override
    public final String getUniqueKeyForType() {
        // The presenter class plays no part in the key, so two strategies with equal keyParts in
        // the same order give the same key even when their presenter classes differ.
        return Joiner.join("_", keyParts);
    }

    @NonNull
    @Override
    public final Class<? extends AdPresenter> getAdPresenterClass() {
        return adPresenterClass;
    }
}
