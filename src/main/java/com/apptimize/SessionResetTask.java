/*
 * Resets the current session through Apptimize.core's session manager, or logs a warning instead
 * when core is null.
 */
package com.apptimize;

class SessionResetTask extends UiTask {
    private static final String[] messages;

    static {
        String[] strArr = new String[2];
        strArr[0] = "".intern();
        strArr[1] = "".intern();
        messages = strArr;
    }

    final SessionResetScheduler outer;

    SessionResetTask(SessionResetScheduler sessionResetScheduler) {
        this.outer = sessionResetScheduler;
    }

    public void run() {
        // The reset is skipped when settings exist and logMessage returns true for messages[0] at
        // VERBOSE level.
        if (Apptimize.settings == null || !Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[0])) {
            if (Apptimize.core == null) {
                ApptimizeLogger.warning(Apptimize.logTag, messages[1]);
            } else {
                Apptimize.core.getSessionManager().resetSession();
            }
        }
    }
}
