package com.apptimize;

// A task handed to the looper thread; the poster waits on it until done.
final class MainThreadTask {
    final UiTask task;
    boolean done;

    MainThreadTask(UiTask task) {
        this.task = task;
    }
}
