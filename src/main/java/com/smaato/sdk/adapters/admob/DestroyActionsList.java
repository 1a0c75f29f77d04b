package com.smaato.sdk.adapters.admob;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper singleton class for storing a list of actions to be executed during onDestroy call for admob adapters.
 */

public class DestroyActionsList {
    private static final Set<Runnable> setOfDestroyActions;

    static {
        // A set, so the same Runnable instance registered twice runs only once, and run order is
        // unspecified.
        setOfDestroyActions = new HashSet<>();
    }

    /**
     * Add a Runnable to be run during the Admob adaper's onDestroy function
     */
    public static void add(Runnable destroyAction) {
        synchronized (setOfDestroyActions) {
            setOfDestroyActions.add(destroyAction);
        }
    }

    /**
     * Run all subscribed DestroyActionsList destroy actions
     */
    public static void destroy() {
        synchronized (setOfDestroyActions) {
            // If an action throws, the remaining actions are skipped and the set is not cleared.
            for (Runnable destroyAction : setOfDestroyActions) {
                destroyAction.run();
            }
            setOfDestroyActions.clear();
        }
    }
}
