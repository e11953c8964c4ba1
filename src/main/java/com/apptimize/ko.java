package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

// Main-thread helper for the view tree.
class ko {
    private final Handler main = new Handler(Looper.getMainLooper());

    void c() {
        a();
    }

    void a() {
        if (!DeviceUtils.isOnMainThread()) {
            throw new IllegalStateException();
        }
    }

    void d(Runnable task) {
        main.post(task);
    }

    void a(View view, Runnable task) {
        view.post(task);
    }
}
