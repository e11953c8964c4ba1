/*
 * Sets the triggered flag under the owner's lock, then runs the owner's action outside that lock.
 */
package com.apptimize;

class FlagAndRunTask extends ApptimizeRunnable {

    final TriggeredAction owner;

    FlagAndRunTask(TriggeredAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized(owner.lock) {
            owner.triggered = true;
        }
        owner.action.run();
    }
}
