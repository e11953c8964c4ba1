package com.apptimize;

// Captures the current screen once the scheduler runs it.
class DeferredCaptureTask extends ApptimizeRunnable {
    private final SchedulerTask owner;

    DeferredCaptureTask(SchedulerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.captureLast();
    }
}
