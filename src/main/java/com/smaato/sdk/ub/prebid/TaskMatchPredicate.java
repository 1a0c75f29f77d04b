/*
 * Selects the pending loader entry whose task is the very object given; the listener uses it to
 * find the entry for a successful task.
 */
package com.smaato.sdk.ub.prebid;

import com.smaato.sdk.core.Task;
import com.smaato.sdk.core.util.fi.Predicate;

final class TaskMatchPredicate implements Predicate<PrebidLoader.PendingRequest> {

    private final Task task;

    private TaskMatchPredicate(Task task) {
        this.task = task;
    }

    @Override
    public final boolean test(PrebidLoader.PendingRequest taskRequestHolder) {

        // Compares references, not equals, so an equal but distinct task object would not match.
        if (taskRequestHolder.task == task) return true;

        return false;
    }

    public static Predicate<PrebidLoader.PendingRequest> forTask(Task task) {
        return new TaskMatchPredicate(task);
    }
}
