/*
 * Passes the wrapped runnable to the dispatcher's schedule method when run.
 */
package com.apptimize;

class SchedulerForwardTask extends ApptimizeRunnable {

    final Dispatcher dispatcher;
    final ApptimizeRunnable runnable;

    SchedulerForwardTask(Dispatcher dispatcher, ApptimizeRunnable runnable) {
        this.dispatcher = dispatcher;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The runnable is only scheduled here; whether it runs later is decided by the dispatcher.
        dispatcher.schedule(runnable);
    }
}
