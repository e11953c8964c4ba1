package com.apptimize;

// Schedules UserAttributesSetTask, the flush of pending attributes, on the dispatcher.
final class UserAttributesSetScheduler extends UiTask {
    @Override
    public void run() {
        TaskDispatcher.postAsync(new UserAttributesSetTask(this));
    }
}
