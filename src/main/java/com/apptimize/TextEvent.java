package com.apptimize;

// An event recorded during a ScrollEvent; also formats event names and keys.
class TextEvent {
    static String format(String prefix, String scope, String name) {
        return prefix + (scope == null ? "" : scope) + name;
    }

    static String format(String name) {
        return String.valueOf(name);
    }
}
