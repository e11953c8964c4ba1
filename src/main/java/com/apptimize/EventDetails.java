package com.apptimize;

// Base of the payloads that belong to one environment.
abstract class EventDetails {
    private final String key;

    EventDetails(String key) {
        this.key = key;
    }

    String getKey() {
        return key;
    }
}
