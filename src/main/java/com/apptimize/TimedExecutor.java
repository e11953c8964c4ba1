package com.apptimize;

// Serial executor that records when its last task ran and which thread runs it.
final class TimedExecutor {
    long lastRunTime;
    volatile Thread runningThread;

    void execute(ApptimizeRunnable task) {
        ExecutorHolder.serialQueue.execute(new ThreadTrackingRunnable(new QueuedTask(this, new TimestampRunTask(this, task))));
    }
}
