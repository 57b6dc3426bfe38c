package com.qb.report;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the tasks one at a time, in order, on one thread off the main thread.
 */
public class AndroidTaskExecutor implements TaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "QBReport-task");
        thread.setDaemon(true);
        return thread;
    });

    public AndroidTaskExecutor(Context context) {
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
