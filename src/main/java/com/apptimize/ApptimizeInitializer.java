package com.apptimize;

// Runs when the kill switch turns on while a lifecycle event is being handled.
class ApptimizeInitializer {
    static void initialize() {
        ApptimizeLogger.warning(ConditionalLifecycleListener.class.getSimpleName(), "");
    }
}
