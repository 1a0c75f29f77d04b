/*
 * Selects the pending request whose task is the very same object as the given one, and
 * PrebidLoaderListener uses it to find the entry for a failed task.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.util.fi.Predicate;

/**
 * Same matching as TaskMatchPredicate: task reference identity, with equals not used.
 */
final class TaskIdentityPredicate implements Predicate<PrebidLoader.PendingRequest> {

    private final Task task;

    private TaskIdentityPredicate(Task task) {
        this.task = task;
    }

    @Override
    public final boolean test(PrebidLoader.PendingRequest taskRequestHolder) {

        // A null task matches only a holder whose task is also null.
        if (taskRequestHolder.task == task) return true;

        return false;
    }

    public static Predicate<PrebidLoader.PendingRequest> forTask(Task task) {
        return new TaskIdentityPredicate(task);
    }
}
