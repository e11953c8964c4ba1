package com.apptimize;

// Diagnostic sink of the SDK: codes and payloads go to the SDK log (and from there to RemoteLogSink).
class ProcessInfo {
    void report(ErrorCodes code) {
        report(code, null);
    }

    void report(ErrorCodes code, Object payload) {
        ApptimizeLogger.warning(code.name(), String.valueOf(payload));
    }

    void reportError(String category, String message, String details) {
        ApptimizeLogger.error(category, message + details);
    }
}
