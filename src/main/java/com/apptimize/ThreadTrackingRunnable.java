/*
 * Runs the wrapped runnable while recording the current thread as the outer object's running
 * thread. It logs trace start and finish around the call.
 */
package com.apptimize;

class ThreadTrackingRunnable extends ApptimizeRunnable {

    final QueuedTask owner;

    ThreadTrackingRunnable(QueuedTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Locking on this task means two runs of the same instance never overlap.
        synchronized(this) {
            // Saving the previous value and restoring it in finally lets nested runs return the
            // outer thread afterward, even when the runnable throws.
            Thread prev = owner.outer.runningThread;
            owner.outer.runningThread = Thread.currentThread();
            try {
                if (null != TraceLogger.current) {
                    TraceLogger.current.logStart(owner.runnable);
                }
                owner.runnable.run();
            } finally {
                if (null != TraceLogger.current) {
                    TraceLogger.current.finish();
                }
                // Restored after trace finish, whether the runnable returned or threw.
                owner.outer.runningThread = prev;
            }
        }

    }

}
