package com.apptimize;

// Schedules pg, the flush of pending attributes, on the dispatcher.
final class p0 extends UiTask {
    @Override
    public void run() {
        TaskDispatcher.postAsync(new pg(this));
    }
}
