/*
 * Sets the SDK's global mode flag to the value held by its ModeSwitchTask, and clears both mode
 * caches when that value is false.
 */
package com.apptimize;

import java.util.HashMap;

class ModeSwitchAction extends UiTask {
    private static final String logMessage = "".intern();
    final ModeSwitchTask outer;

    ModeSwitchAction(ModeSwitchTask modeSwitchTask) {
        this.outer = modeSwitchTask;
    }

    public void run() {
        // The switch happens only when settings is absent or logMessage returns false for the
        // verbose message; when it returns true, nothing changes.
        if (Apptimize.settings == null || !Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, logMessage)) {
            if (!this.outer.mode) {
                // Both caches are replaced before currentMode changes.
                Apptimize.primaryModeCache = new HashMap();
                Apptimize.secondaryModeCache = new HashMap();
            }
            Apptimize.currentMode = this.outer.mode;
        }
    }
}
