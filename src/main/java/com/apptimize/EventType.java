package com.apptimize;

import java.util.Locale;

// Kind of an analytics event tracked by TestManager.
public enum EventType {
    EVENT, SCREEN, VIEW, INTERNAL, SYSTEM;

    String getKey() {
        return name().toLowerCase(Locale.US);
    }

    String getV3Prefix() {
        return getKey() + ".";
    }
}
