/*
 * A single shared consumer that casts whatever it receives to a DialogContentView and dismisses
 * it, so any other argument fails the cast.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

final class DismissConsumer implements Consumer {

    private static final DismissConsumer INSTANCE = new DismissConsumer();

    private DismissConsumer() {
    }

    @Override
    public void accept(Object o) {
        ((DialogContentView) o).dismiss();
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }
}
