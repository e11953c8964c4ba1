package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// Runs listener callbacks on the main thread.
final class UiThreadRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static void post(Runnable task) {
        handler.post(task);
    }
}
