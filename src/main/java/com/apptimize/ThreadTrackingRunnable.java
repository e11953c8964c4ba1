package com.apptimize;

class ThreadTrackingRunnable extends ApptimizeRunnable {

    final QueuedTask owner;

    ThreadTrackingRunnable(QueuedTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized(this) {
            Thread prev = owner.outer.runningThread;
            owner.outer.runningThread = Thread.currentThread();
            try {
                if (null != TraceLogger.instance) {
                    TraceLogger.instance.enter(owner.runnable);
                }
                owner.runnable.run();
            } finally {
                if (null != TraceLogger.instance) {
                    TraceLogger.instance.exit();
                }
                owner.outer.runningThread = prev;
            }
        }

    }

}
