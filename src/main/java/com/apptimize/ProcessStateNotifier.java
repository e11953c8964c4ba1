package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The ProcessStateListeners that ListenerDispatchTask and ListenerUpdateTask notify.
final class ProcessStateNotifier {
    final List<ProcessStateListener> listeners = new CopyOnWriteArrayList<>();
}
