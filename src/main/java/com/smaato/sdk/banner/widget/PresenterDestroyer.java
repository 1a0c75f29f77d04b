/*
 * Shared stateless Consumer that casts its argument to AdPresenter and calls destroy on it, so a
 * non-presenter argument throws ClassCastException.
 */
package com.smaato.sdk.banner.widget;

import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.util.fi.Consumer;

final class PresenterDestroyer implements Consumer {

    private final static PresenterDestroyer INSTANCE = new PresenterDestroyer();

    private PresenterDestroyer() {
    }

    @Override
    public final void accept(Object presenter) {
        ((AdPresenter) presenter).destroy();
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }
}
