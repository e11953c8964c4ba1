package com.apptimize;

// A task queued for TaskDispatcher's own thread.
final class QueuedJob {
    final UiTask task;
    volatile boolean done;

    QueuedJob(TaskDispatcher dispatcher, UiTask task) {
        this.task = task;
    }
}
