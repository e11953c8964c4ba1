package com.apptimize;

// One state change to pass to the listeners.
final class TransitionCallback {
    final ProcessStateNotifier outer;
    final int from;
    final int to;
    final boolean onOtherProcess;

    TransitionCallback(ProcessStateNotifier outer, int from, int to, boolean onOtherProcess) {
        this.outer = outer;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }
}
