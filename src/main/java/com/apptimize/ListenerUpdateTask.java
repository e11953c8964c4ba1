/*
 * Calls onUpdate on each process-state listener.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerUpdateTask extends ApptimizeRunnable {

    final UpdateCallback owner;

    ListenerUpdateTask(UpdateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Read once, before the loop. When the mode is nonzero, only the first listener gets
        // onUpdate.
        int stopEarly = RuntimeFlags.mode;
        for (Iterator iterator = owner.outer.listeners.iterator(); iterator.hasNext();) {
            ProcessStateListener listener = (ProcessStateListener) iterator.next();
            listener.onUpdate();
            if (stopEarly != 0) {
                break;
            }
        }
    }

}
