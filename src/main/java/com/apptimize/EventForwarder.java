/*
 * Keeps registered listeners in a local list and passes lifecycle listeners on to a hook manager
 * when one is present.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class EventForwarder implements ListenerRegistry {
    private static final String tag = EventForwarder.class.getSimpleName();
    LifecycleHookManager delegate;
    private List<RegisteredListener> listeners = new ArrayList<>();

    EventForwarder(LifecycleHookManager delegate) {
        this.delegate = delegate;
    }

    @Override // com.apptimize.ListenerRegistry
    public void addListener(RegisteredListener listener) {
        this.listeners.add(listener);
    }

    @Override // com.apptimize.ListenerRegistry
    public void forwardEvent(LifecycleListener listener) {
        // A null delegate turns forwarding into a no-op, and listeners given to addListener are
        // only stored in the local list, not sent to the delegate.
        if (this.delegate != null) {
            this.delegate.addListener(listener);
        }
    }
}
