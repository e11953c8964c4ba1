package com.apptimize;

// Applies a matched change.
class hk {
    void a(Runnable change) {
        change.run();
    }
}
