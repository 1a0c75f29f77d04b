/*
 * Collects cleanup callbacks in one static set, locked on itself; destroy() runs each, then
 * empties it.
 */
package com.smaato.sdk.adapters.admob;

import java.util.HashSet;
import java.util.Set;

public class DestroyActionsList {

    /**
     * HashSet: a repeated Runnable is kept once; run order is unspecified.
     */
    private final static Set<Runnable> setOfDestroyActions = new HashSet<>();

    public static void add(Runnable destroyAction) {
        synchronized (setOfDestroyActions) {
            setOfDestroyActions.add(destroyAction);
        }
    }

    public static void destroy() {
        synchronized (setOfDestroyActions) {
            for (Runnable destroyAction : setOfDestroyActions) {
                destroyAction.run();
            }

            setOfDestroyActions.clear();
        }
    }

}
