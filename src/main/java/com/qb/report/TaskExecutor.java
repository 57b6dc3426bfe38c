package com.qb.report;

/**
 * Runs the SDK's tasks.
 */
public interface TaskExecutor {
    void execute(Runnable task);
}
