package com.apptimize;

// A task queued on a TimedExecutor.
final class QueuedTask {
    final TimedExecutor outer;
    final Runnable runnable;

    QueuedTask(TimedExecutor outer, Runnable runnable) {
        this.outer = outer;
        this.runnable = runnable;
    }
}
