package com.apptimize;

// A reset of the event queue that is waiting to run.
final class PendingResetCallback {
    final EventQueue outer;

    PendingResetCallback(EventQueue outer) {
        this.outer = outer;
    }
}
