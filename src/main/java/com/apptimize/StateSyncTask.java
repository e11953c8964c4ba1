package com.apptimize;

class StateSyncTask extends UiTask {
    final SyncScheduler scheduler;

    StateSyncTask(SyncScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        ThreadPool.execute(SyncScheduler.worker, new DatabaseOpenTask(this));
    }
}
