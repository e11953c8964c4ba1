/*
 * Per-activity lifecycle callbacks from pre-create through save-state. ActivityTracker pushes its
 * observer events into an ActivityCallbacks that implements this interface; there is no destroy
 * step.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityLifecycleHandler {
    void onActivityPreCreated(Activity activity);
    void onActivityCreated(Activity activity);
    void onActivityStarted(Activity activity);
    void onActivityStopped(Activity activity);
    void onActivitySaveState(Activity activity);
    void onActivityPaused(Activity activity);
    void onActivityResumed(Activity activity);
}
