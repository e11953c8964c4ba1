package com.apptimize;

// Observer of the tasks that TaskDispatcher runs (installed by tracing).
abstract class TaskMonitor {
    static TaskMonitor instance;

    abstract void onTaskStart(UiTask task);

    abstract void onMainThreadTaskStart(UiTask task);

    abstract void onTaskEnd();
}
