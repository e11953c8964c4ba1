package com.apptimize;

// An action that FlagAndRunTask marks as triggered before running it.
class TriggeredAction {
    final Object lock = new Object();
    boolean triggered;
    final Runnable action;

    TriggeredAction(Runnable action) {
        this.action = action;
    }
}
