/*
 * Waits for connectivity on behalf of a ConfigFetcher and resends its request once the network
 * state change notifier reports online.
 */
package com.smaato.sdk.ub.config;

import com.smaato.sdk.core.util.notifier.ChangeNotifier;

final class NetworkChangeListener implements ChangeNotifier.Listener<Boolean> {

    private final ConfigFetcher fetcher;

    private NetworkChangeListener(ConfigFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public final void onNextValue(Boolean val) {
        // Only a true (online) value acts; false is ignored and the listener stays registered. The
        // stored networkListener is removed before resending so later changes do not trigger
        // another request.
        if (val) {
            fetcher.stateMonitor.getNetworkStateChangeNotifier().removeListener(fetcher.networkListener);
            fetcher.sendRequest();
        }
    }

    public static ChangeNotifier.Listener<Boolean> forFetcher(ConfigFetcher fetcher) {
        return new NetworkChangeListener(fetcher);
    }

}
