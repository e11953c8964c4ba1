/*
 * Records the current time as the owner's last run time, then runs the wrapped runnable.
 */
package com.apptimize;

class TimestampRunTask extends ApptimizeRunnable {

    final TimedExecutor owner;
    final ApptimizeRunnable runnable;

    TimestampRunTask(TimedExecutor owner, ApptimizeRunnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        // The time is set under the owner's lock before the call, so it marks the start of the
        // run. The runnable itself runs outside that lock.
        synchronized(owner) {
            owner.lastRunTime = System.currentTimeMillis();
        }
        this.runnable.run();

    }

}
