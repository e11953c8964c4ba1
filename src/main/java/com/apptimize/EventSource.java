package com.apptimize;

// Source of session events: the current ScrollEvent, and visibility changes for listeners.
interface EventSource {
    ScrollEvent getCurrentEvent();

    void addListener(VisibilityListener listener);
}
