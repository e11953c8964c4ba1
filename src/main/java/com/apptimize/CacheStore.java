package com.apptimize;

// Holds the last configuration state.
class CacheStore {
    private ConfigState state;

    synchronized ConfigState getState() {
        return state;
    }

    synchronized void save(ConfigState state) {
        this.state = state;
    }
}
