/*
 * Keeps a process-wide registry of cleanup actions. Callers add Runnables under the set's lock,
 * and destroy runs each registered action once, in no fixed order, then empties the set.
 */
package com.smaato.sdk.adapters.admob;

import java.util.HashSet;
import java.util.Set;

public class DestroyActionsList {

    /**
     * Being a set, the same Runnable instance added twice runs only once.
     */
    private static final Set<Runnable> setOfDestroyActions = new HashSet<>();

    public static void add(final Runnable destroyAction){
        synchronized (setOfDestroyActions){
            setOfDestroyActions.add(destroyAction);
        }
    }

    public static void destroy(){
        synchronized (setOfDestroyActions){
            for (final Runnable runnable: setOfDestroyActions){
                runnable.run();
            }
            setOfDestroyActions.clear();
        }
    }

}
