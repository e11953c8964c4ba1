package com.apptimize;

// Stand-in: the check run before the native library is loaded is not known from the tree; it has no effect here.
final class SafetyChecks {
    static void check(SessionContext session) {
    }
}
