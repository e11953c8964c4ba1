/*
 * Callback contract for activity-resume and app-to-foreground notifications.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityHook {
    void onActivityResumed(Activity activity);

    void onAppForeground();
}
