package com.apptimize;

import java.util.Iterator;

class ListenerUpdateTask extends ApptimizeRunnable {

    final UpdateCallback owner;

    ListenerUpdateTask(UpdateCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int r = RuntimeFlags.mode;
        for (Iterator iterator = owner.outer.listeners.iterator(); iterator.hasNext();) {
            ProcessStateListener oc = (ProcessStateListener) iterator.next();
            oc.onUpdate();
            if (r != 0) {
                break;
            }
        }
    }

}
