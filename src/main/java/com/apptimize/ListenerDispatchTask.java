/*
 * Tells each process-state listener about a transition, with its from and to states and the
 * other-process flag.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerDispatchTask extends ApptimizeRunnable {

    final TransitionCallback owner;

    ListenerDispatchTask(TransitionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Read once, before the loop. Any nonzero mode ends the loop after the first listener.
        int stopEarly = RuntimeFlags.mode;
        for (Iterator iterator = owner.outer.listeners.iterator(); iterator.hasNext();) {
            ProcessStateListener listener = (ProcessStateListener) iterator.next();
            listener.onTransition(owner.from, owner.to, owner.onOtherProcess);
            if (stopEarly != 0) {
                break;
            }
        }
    }

}
