package com.apptimize;

import android.view.View;

// Debug trace of the view-tree matching.
class wn {
    static void b(String message, View view) {
        ApptimizeLogger.debugLocalOnly(wn.class.getSimpleName(), message + view);
    }

    static void a(String message, ActionEntry entry) {
        ApptimizeLogger.debugLocalOnly(wn.class.getSimpleName(), message + entry);
    }
}
