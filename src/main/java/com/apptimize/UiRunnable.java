package com.apptimize;

// Wraps a UiTask posted to the main thread so a failure is logged, not thrown into the looper.
final class UiRunnable implements Runnable {
    private final UiTask task;

    UiRunnable(UiTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ThreadPool.run("", task);
    }
}
