/*
 * Every observer event is forwarded to the handler, which is built around this tracker. The
 * handle* methods move the current reference: start and resume set it, while pause and stop clear
 * it only for the same activity. A callback posted while nothing is current waits in the list
 * until the next resume. The started count alone decides when visibility listeners hear that the
 * app came to the foreground.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Knows the resumed activity and runs posted callbacks against it on the main thread; as the ProviderFactory's
// observer it feeds ActivityCallbacks and tells visibility listeners when the app and its activities start and stop.
class ActivityTracker implements ActivityObserver, EventSource {
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Weak so the tracker never keeps a finished activity alive. It starts empty, so callbacks
     * posted before the first resume wait.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    /**
     * Callbacks that found no current activity, run in posting order on the next resume.
     */
    private final List<ActivityCallback> waiting = new ArrayList<>();
    private final ActivityLifecycleHandler handler = new ActivityCallbacks(this, null);
    private final List<VisibilityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Activities started and not yet stopped; a move from 0 to 1 is what counts as foregrounding.
     */
    private int started;
    private ScrollEvent currentEvent;

    @Override
    public void addListener(VisibilityListener listener) {
        listeners.add(listener);
    }

    @Override
    public ScrollEvent getCurrentEvent() {
        return currentEvent;
    }

    @Override
    public void onCreated(Activity activity) {
        handler.onActivityCreated(activity);
    }

    @Override
    public void onStarted(Activity activity) {
        // Post-increment compares the old value. A first start at 0 tells listeners the app is
        // foregrounded and leaves 1; a second activity starting at 1 does not.
        if (started++ == 0) {
            for (VisibilityListener listener : listeners) {
                listener.onAppForegrounded();
            }
        }
        handler.onActivityStarted(activity);
        for (VisibilityListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onResumed(Activity activity) {
        // Replaced on every resume with the resumed class name and the current time.
        currentEvent = new ScrollEvent(activity.getClass().getName(), System.currentTimeMillis());
        handler.onActivityResumed(activity);
    }

    @Override
    public void onPaused(Activity activity) {
        handler.onActivityPaused(activity);
    }

    @Override
    public void onStopped(Activity activity) {
        // Paired with the increment in onStarted; once this reaches 0, the next start counts as
        // foregrounding again.
        started--;
        handler.onActivityStopped(activity);
        for (VisibilityListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity) {
        handler.onActivitySaveState(activity);
    }

    @Override
    public void onDestroyed(Activity activity) {
    }

    void post(final ActivityCallback callback) {
        // Whether an activity is current is checked when the post runs on the main thread, not
        // when post is called.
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
        // Snapshot then clear, so waiting is empty before any callback runs, and the loop walks a
        // fixed copy.
        List<ActivityCallback> ready = new ArrayList<>(waiting);
        waiting.clear();
        for (ActivityCallback callback : ready) {
            callback.run(activity);
        }
    }

    void handleActivityPaused(Activity activity) {
        // Identity check: if A is resumed and then B before A pauses, A's pause leaves B current.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /**
     * A stop is handled exactly like a pause.
     */
    void handleActivityStop(Activity activity) {
        handleActivityPaused(activity);
    }
}
