/*
 * Fills the shared AtomicReference only while the SDK manager exists. Before setup has finished,
 * the reference keeps whatever value it already held.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Reads the device (environment) id from the running SDK.
class AltStringFetchTask extends UiTask {
    final AltThreadedStringFetcher outer;
    final AtomicReference<String> result;

    AltStringFetchTask(AltThreadedStringFetcher outer, AtomicReference<String> result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.listenerHub != null) {
            result.set(Apptimize.listenerHub.getDeviceId());
        }
    }
}
