/*
 * Callbacks for the app coming back to the foreground and for activities starting or stopping.
 */
package com.apptimize;

import android.app.Activity;

interface VisibilityListener {
    void onAppForegrounded();
    void onActivityStopped(Activity activity);
    void onActivityStarted(Activity activity);
}
