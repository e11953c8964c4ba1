/*
 * Delivers one experiment-run notification: run() calls the listener with the event's test name,
 * variant name and the firstRun flag.
 */
package com.apptimize;

class RunListenerNotifyTask implements Runnable {
    final Apptimize.OnExperimentRunListener listener;
    final LifecycleEvent event;
    final boolean firstRun;

    RunListenerNotifyTask(TestManager outer, Apptimize.OnExperimentRunListener listener, LifecycleEvent event, boolean firstRun) {
        this.listener = listener;
        this.event = event;
        this.firstRun = firstRun;
    }

    public void run() {
        listener.onExperimentRun(event.getTestName(), event.getVariantName(), firstRun);
    }
}
