/*
 * Releases the session holder only if it is idle.
 */
package com.apptimize;

class ReleaseIfIdleTask extends ApptimizeRunnable {

    final SessionHolder owner;

    ReleaseIfIdleTask(SessionHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The state check and the release share one lock, so the state cannot change between them.
        synchronized(owner) {
            if (owner.state == SessionState.IDLE) {
                owner.release();
            }
        }
    }
}
