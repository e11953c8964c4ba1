/*
 * Bridges activity lifecycle callbacks to an ActivityTracker: only start, pause and resume are
 * forwarded, to the tracker's matching handle methods, while pre-create, create, stop and
 * save-state do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallbacks implements ActivityLifecycleHandler {
    final ActivityTracker owner;

    private ActivityCallbacks(ActivityTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityPreCreated(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        owner.handleActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveState(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        owner.handleActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.handleActivityResumed(activity);
    }

    /**
     * Package-visible entry point that delegates to the private constructor, so the owner tracker
     * is set the same way either way.
     */
    ActivityCallbacks(ActivityTracker owner, ActivityCallbacksMarker marker) {
        this(owner);
    }
}
