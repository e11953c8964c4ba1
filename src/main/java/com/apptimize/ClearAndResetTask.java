/*
 * Under the outer object's lock, clears its pending field and then resets it.
 */
package com.apptimize;

class ClearAndResetTask extends ApptimizeRunnable {

    final PendingResetCallback owner;

    ClearAndResetTask(PendingResetCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Both steps run under one lock, so other code synchronized on outer never sees pending
        // cleared but reset not yet done.
        synchronized (owner.outer) {
            owner.outer.pending = null;
            owner.outer.reset();
        }
    }
}
