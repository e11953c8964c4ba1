/*
 * Interface for registering listeners and forwarding events to a lifecycle listener.
 */
package com.apptimize;

interface ListenerRegistry {
    void addListener(RegisteredListener listener);

    void forwardEvent(LifecycleListener listener);
}
