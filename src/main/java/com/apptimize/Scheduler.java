package com.apptimize;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Runs one task after a delay; a new request replaces the one still pending.
final class Scheduler {
    private final Runnable task;
    private ScheduledFuture<?> pending;

    Scheduler(Runnable task) {
        this.task = task;
    }

    synchronized void postDelayed(long delay) {
        if (pending != null) {
            pending.cancel(false);
        }
        pending = ExecutorHolder.executor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
}
