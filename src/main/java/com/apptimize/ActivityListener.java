/*
 * Callbacks for the app coming to the foreground and for single activities starting and pausing.
 */
package com.apptimize;

import android.app.Activity;

interface ActivityListener {
    void onAppForeground();
    void onActivityStarted(Activity activity);
    void onActivityPaused(Activity activity);
}
