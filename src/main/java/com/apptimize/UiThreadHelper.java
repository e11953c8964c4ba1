/*
 * Checks for and posts to the main thread. requireMainThread throws IllegalStateException on any
 * other thread, postToUiThread goes through the main-looper handler, and postToView uses the
 * view's own queue.
 */
package com.apptimize;

import android.view.View;

// Main-thread helper for the view tree.
class UiThreadHelper {
    void checkMainThread() {
        requireMainThread();
    }

    void requireMainThread() {
        if (!DeviceUtils.isOnMainThread()) {
            throw new IllegalStateException();
        }
    }

    void postToUiThread(Runnable task) {
        UiThreadRunner.post(task);
    }

    void postToView(View view, Runnable task) {
        view.post(task);
    }
}
