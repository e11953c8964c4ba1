package com.apptimize;

// Tells the tracker that the current activity has stopped.
class ActivityStopTask extends ApptimizeRunnable {
    final ActivityTracker host;

    ActivityStopTask(ActivityTracker host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.post(new ActivityStopCallback(this));
    }
}
