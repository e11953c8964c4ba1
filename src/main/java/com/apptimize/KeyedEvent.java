package com.apptimize;

// An event stored under a key; a later event with the same key replaces it.
class KeyedEvent extends TextEvent {
    private final String key;

    KeyedEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
