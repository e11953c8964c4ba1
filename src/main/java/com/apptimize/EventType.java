package com.apptimize;

// Kind of an analytics event tracked by TestManager.
public enum EventType {
    EVENT, SCREEN, VIEW, INTERNAL, SYSTEM
}
