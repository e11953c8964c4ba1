/*
 * When run, hands a DatabaseOpenTask built from this task to ThreadPool on the scheduler's shared
 * worker.
 */
package com.apptimize;

class StateSyncTask extends UiTask {
    final SyncScheduler outer;

    StateSyncTask(SyncScheduler scheduler) {
        this.outer = scheduler;
    }

    @Override
    public void run() {
        ThreadPool.run(SyncScheduler.worker, new DatabaseOpenTask(this));
    }
}
