/*
 * Appends the view or action entry to the message and logs it at local-only debug level, tagged
 * with this class's simple name.
 */
package com.apptimize;

import android.view.View;

// Debug trace of the view-tree matching.
class ViewMatchLogger {
    static void logView(String message, View view) {
        ApptimizeLogger.debugLocalOnly(ViewMatchLogger.class.getSimpleName(), message + view);
    }

    static void logAction(String message, ActionEntry entry) {
        ApptimizeLogger.debugLocalOnly(ViewMatchLogger.class.getSimpleName(), message + entry);
    }
}
