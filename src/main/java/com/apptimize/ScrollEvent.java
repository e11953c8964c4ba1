package com.apptimize;

// A named point of the session (e.g. a screen), with the time it began.
class ScrollEvent {
    private final String name;
    private final long timestamp;

    ScrollEvent(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
