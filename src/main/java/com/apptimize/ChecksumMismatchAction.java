package com.apptimize;

// Reloads a store whose checksum differed from the other process's, once that process has
// had time to save, and reports it if the two still differ.
final class ChecksumMismatchAction extends UiTask {
    private final ChecksumMismatchTask check;

    ChecksumMismatchAction(ChecksumMismatchTask check) {
        this.check = check;
    }

    @Override
    public void run() {
        Stopwatch store = check.outer.config.getVariableStore(check.name).getStopwatch();
        long actual;
        synchronized (store) {
            store.start();
            actual = store.getElapsedTime();
        }
        if (actual != check.msgChecksum) {
            check.outer.eventSink.report(ErrorCodes.VALUE_MISMATCH, new VariableMismatchEvent(check.outer, check.name, "", new Object[0], check.msgChecksum, actual));
        }
    }
}
