/*
 * Schedules a DeferredCaptureTask that wraps this task on the given dispatcher.
 */
package com.apptimize;

class SchedulerTask extends ApptimizeRunnable {
    final ScreenshotManager owner;
    final Dispatcher scheduler;

    SchedulerTask(ScreenshotManager owner, Dispatcher scheduler) {
        this.owner = owner;
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        scheduler.schedule(new DeferredCaptureTask(this));
    }
}
