package com.apptimize;

import android.app.Activity;

// Work to run against the current activity.
abstract class ActivityCallback {
    public abstract void run(Activity activity);

    String describe() {
        return getClass().getName();
    }
}
