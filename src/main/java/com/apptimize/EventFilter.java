package com.apptimize;

// Predicate over the tests of a metadata payload.
abstract class EventFilter {
    public abstract boolean matches(LifecycleEvent event);
}
