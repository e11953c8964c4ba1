package com.apptimize;

import android.view.View;

// Main-thread helper for the view tree.
class ko {
    void c() {
        a();
    }

    void a() {
        if (!DeviceUtils.isOnMainThread()) {
            throw new IllegalStateException();
        }
    }

    void d(Runnable task) {
        UiThreadRunner.post(task);
    }

    void a(View view, Runnable task) {
        view.post(task);
    }
}
