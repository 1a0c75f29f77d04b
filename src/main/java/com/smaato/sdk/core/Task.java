package com.smaato.sdk.core;

/**
 * A piece of work that does nothing until it is started.
 */
public interface Task {

    /**
     * Starts the work; its result is told to whoever created the task.
     */
    void start();
}
