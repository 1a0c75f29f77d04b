/*
 * Wraps one ScreenStateMonitor so that accepting a DialogContentView hands both to the monitor's
 * static endResize; any other argument fails the cast.
 */
package com.smaato.sdk.richmedia.widget;

import com.smaato.sdk.core.util.fi.Consumer;

final class ScreenStateConsumer implements Consumer {

    private final ScreenStateMonitor monitor;

    private ScreenStateConsumer(ScreenStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void accept(Object o) {
        ScreenStateMonitor.endResize(monitor, (DialogContentView) o);
    }

    public static Consumer create(ScreenStateMonitor monitor) {
        return new ScreenStateConsumer(monitor);
    }
}
