/*
 * Activity callback that passes the activity it is run with to its stop task's host for stop
 * handling.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStopCallback extends ActivityCallback {

    final ActivityStopTask owner;

    ActivityStopCallback(ActivityStopTask owner) {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        owner.host.handleActivityStop(activity);
    }

}
