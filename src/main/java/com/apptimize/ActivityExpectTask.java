/*
 * Forwards a callback's outer object and expected activity to Dispatcher.onExpectedActivity when
 * the task runs.
 */
package com.apptimize;

class ActivityExpectTask extends ApptimizeRunnable {

    final ExpectedActivityCallback owner;

    ActivityExpectTask(ExpectedActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Dispatcher.onExpectedActivity(owner.outer, owner.expectedActivity);
    }

}
