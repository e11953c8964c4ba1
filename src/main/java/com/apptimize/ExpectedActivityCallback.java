/*
 * Reacts to an activity callback by running an ActivityExpectTask on the calling thread, but only
 * for the one activity instance given at construction.
 */
package com.apptimize;

import android.app.Activity;

// Runs the dispatcher's expected-activity step once that activity is current.
class ExpectedActivityCallback extends ActivityCallback {
    final Dispatcher outer;
    final Activity expectedActivity;

    ExpectedActivityCallback(Dispatcher outer, Activity expectedActivity) {
        this.outer = outer;
        this.expectedActivity = expectedActivity;
    }

    @Override
    public void run(Activity activity) {
        // This compares references rather than using equals, so another instance of the same
        // activity class does not start the task.
        if (activity == expectedActivity) {
            new ActivityExpectTask(this).run();
        }
    }
}
