package com.apptimize;

// Whether queued entries go up to the server (tracking on) or are kept in the entry store.
final class UploadPolicy {
    volatile boolean enabled = true;

    boolean isEnabled() {
        return enabled;
    }
}
