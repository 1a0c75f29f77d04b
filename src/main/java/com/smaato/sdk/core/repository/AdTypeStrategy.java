package com.smaato.sdk.core.repository;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.ad.AdPresenter;

/**
 * What kind of ad a load is for: the presenter it must give and the key that identifies the
 * publisher's placement (the key of cached responses and presenters).
 */
public interface AdTypeStrategy {

    @NonNull
    String getUniqueKeyForType();

    @NonNull
    Class<? extends AdPresenter> getAdPresenterClass();

    @NonNull
    default String getUniqueKey() {
        return getUniqueKeyForType();
    }
}
