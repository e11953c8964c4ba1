package com.apptimize;

import java.util.concurrent.CountDownLatch;

// Body of TaskDispatcher's thread: claims the thread id, signals start-up, then runs the job loop.
final class DispatcherLoop implements Runnable {
    private final TaskDispatcher dispatcher;
    private final CountDownLatch started;

    DispatcherLoop(TaskDispatcher dispatcher, CountDownLatch started) {
        this.dispatcher = dispatcher;
        this.started = started;
    }

    @Override
    public void run() {
        dispatcher.latestId = Thread.currentThread().getId();
        dispatcher.running = true;
        started.countDown();
        dispatcher.runLoop();
    }
}
