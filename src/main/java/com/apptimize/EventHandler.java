package com.apptimize;

// Receives the session's events; returns whether the event was handled.
abstract class EventHandler {
    public abstract boolean onScrollEvent(ScrollEvent event);

    public abstract boolean onTextEvent(TextEvent event);
}
