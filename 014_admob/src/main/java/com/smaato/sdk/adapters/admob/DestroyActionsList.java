/*
 * Keeps one process-wide set of registered release actions; destroy runs each of them and then
 * empties the set, with both methods locking on the set itself.
 */
package com.smaato.sdk.adapters.admob;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects actions that release custom events and runs them all on destroy.
 */
public class DestroyActionsList {

    public static final Set<Runnable> setOfDestroyActions = new HashSet<>();

    public static void add(Runnable destroyAction) {
        synchronized (setOfDestroyActions) {
            setOfDestroyActions.add(destroyAction);
        }
    }

    public static void destroy() {
        synchronized (setOfDestroyActions) {
            // The set's order of iteration is unspecified, and an action added twice runs once; if
            // an action throws, the later ones are skipped and the set is not cleared.
            for(Runnable destroyAction : setOfDestroyActions) {
                destroyAction.run();
            }
            setOfDestroyActions.clear();
        }
    }
}
