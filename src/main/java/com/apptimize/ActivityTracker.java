package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// Knows the resumed activity and runs posted callbacks against it on the main thread.
class ActivityTracker {
    private final Handler main = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> current = new WeakReference<>(null);
    private final List<ActivityCallback> waiting = new ArrayList<>();

    void post(final ActivityCallback callback) {
        main.post(() -> {
            Activity activity = current.get();
            if (activity == null) {
                waiting.add(callback);
            } else {
                callback.run(activity);
            }
        });
    }

    void handleActivityStarted(Activity activity) {
        current = new WeakReference<>(activity);
    }

    void handleActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        List<ActivityCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (ActivityCallback callback : ready) {
            callback.run(activity);
        }
    }

    void handleActivityPaused(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    void handleActivityStop(Activity activity) {
        handleActivityPaused(activity);
    }
}
