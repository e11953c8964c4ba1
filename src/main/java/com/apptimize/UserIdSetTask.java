/*
 * Applies the scheduler's customer user id to Apptimize.core, or logs a warning when core is null.
 */
package com.apptimize;

class UserIdSetTask extends UiTask {
    private static final String[] messages;

    static {
        String[] strArr = new String[2];
        strArr[0] = "".intern();
        strArr[1] = "".intern();
        messages = strArr;
    }

    final UserIdSetScheduler outer;

    UserIdSetTask(UserIdSetScheduler userIdSetScheduler) {
        this.outer = userIdSetScheduler;
    }

    public void run() {
        // Returns early when settings exist and logMessage returns true for messages[0] at
        // VERBOSE, so the id is left unchanged.
        if (Apptimize.settings != null && Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[0])) {
            return;
        }
        if (Apptimize.core == null) {
            ApptimizeLogger.warning(Apptimize.logTag, messages[1]);
        } else {
            Apptimize.core.setCustomerUserId(this.outer.customerUserId);
        }
    }
}
