package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Tells the registered ProcessStateListeners of a state change or an update.
final class ProcessStateNotifier {
    final List<ProcessStateListener> listeners = new CopyOnWriteArrayList<>();

    void addListener(ProcessStateListener listener) {
        listeners.add(listener);
    }

    void transition(int from, int to, boolean onOtherProcess) {
        new ListenerDispatchTask(new TransitionCallback(this, from, to, onOtherProcess)).run();
    }

    void update() {
        new ListenerUpdateTask(new UpdateCallback(this)).run();
    }
}
