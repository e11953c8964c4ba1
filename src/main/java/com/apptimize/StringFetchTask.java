package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads the current user id from the running SDK.
class StringFetchTask extends UiTask {
    final AtomicReference<String> result;

    StringFetchTask(ThreadedStringFetcher outer, AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.listenerHub != null) {
            result.set(Apptimize.listenerHub.getUserId());
        }
    }
}
