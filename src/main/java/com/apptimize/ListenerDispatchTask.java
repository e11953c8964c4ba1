package com.apptimize;

import java.util.Iterator;

class ListenerDispatchTask extends ApptimizeRunnable {

    final TransitionCallback owner;

    ListenerDispatchTask(TransitionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int r = RuntimeFlags.mode;
        for (Iterator iterator = owner.outer.listeners.iterator(); iterator.hasNext();) {
            ProcessStateListener oc = (ProcessStateListener) iterator.next();
            oc.onTransition(owner.from, owner.to, owner.onOtherProcess);
            if (r != 0) {
                break;
            }
        }
    }

}
