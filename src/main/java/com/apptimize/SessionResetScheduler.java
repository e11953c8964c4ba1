/*
 * When run, hands a new SessionResetTask to TaskDispatcher.runNow.
 */
package com.apptimize;

final class SessionResetScheduler extends UiTask {
    SessionResetScheduler() {
    }

    public void run() {
        TaskDispatcher.runNow(new SessionResetTask(this));
    }
}
