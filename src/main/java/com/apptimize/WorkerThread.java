package com.apptimize;

import android.os.HandlerThread;

// The process-wide looper thread on which replies from the service arrive.
final class WorkerThread extends HandlerThread {
    private static WorkerThread instance;

    private WorkerThread() {
        super(WorkerThread.class.getSimpleName());
    }

    static synchronized WorkerThread getInstance() {
        if (instance == null) {
            instance = new WorkerThread();
            instance.start();
        }
        return instance;
    }
}
