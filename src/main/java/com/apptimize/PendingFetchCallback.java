package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

// Runs the task once the last pending environment is fetched; an async task is dropped after a failure.
class PendingFetchCallback implements FetchCallback {
    final AtomicInteger count;
    final UiTask task;
    final FetchPolicy policy;

    PendingFetchCallback(ListenerTaskRunner outer, AtomicInteger count, UiTask task, FetchPolicy policy) {
        this.count = count;
        this.task = task;
        this.policy = policy;
    }

    public void onFetched(boolean success) {
        if (count.decrementAndGet() == 0 && (success || policy == FetchPolicy.SYNC)) {
            task.run();
        }
    }
}
