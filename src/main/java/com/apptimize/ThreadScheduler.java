package com.apptimize;

import android.os.HandlerThread;

// Owns one SDK worker thread; ExperimentManager starts it at initialisation.
final class ThreadScheduler {
    private final HandlerThread executor;

    ThreadScheduler(String name) {
        this.executor = new HandlerThread(name);
    }

    HandlerThread getExecutor() {
        return executor;
    }
}
