package com.apptimize;

class ClearAndResetTask extends ApptimizeRunnable {

    final PendingResetCallback owner;

    ClearAndResetTask(PendingResetCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this) {
            owner.outer.pending = null;
            owner.outer.reset();
        }
    }
}
