/*
 * Calls onExperimentsProcessed on each listener in list order, on whichever thread runs this task.
 */
package com.apptimize;

import java.util.List;

class ExperimentsNotifyTask implements Runnable {
    final TestManager outer;
    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ExperimentsNotifyTask(TestManager outer, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.outer = outer;
        this.listeners = listeners;
    }

    public void run() {
        // If one listener throws, the loop ends and the listeners after it are not called.
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
