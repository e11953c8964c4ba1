package com.apptimize;

// Adds an experiments-processed listener on the dispatcher (sibling of EnrollmentNotifier).
final class ListenerAddTask extends UiTask {
    final Apptimize.OnExperimentsProcessedListener listener;

    ListenerAddTask(Apptimize.OnExperimentsProcessedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TaskDispatcher.postAsync(new EnrollmentListenerRegistrar(this));
    }
}
