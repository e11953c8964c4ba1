/*
 * Installs the enrollment-change listener carried by an EnrollmentNotifier. It registers the
 * listener with the hub when one is present and stores it in Apptimize.enrollmentListener, unless
 * settings exist and the verbose logMessage returns true.
 */
package com.apptimize;

class EnrollmentListenerSetter extends UiTask {
    final EnrollmentNotifier notifier;
    private static final String messages;

    @Override
    public void run() {
        if (Apptimize.settings == null || !Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages)) {
            if (Apptimize.listenerHub != null) {
                Apptimize.listenerHub.addEnrollmentListener(this.notifier.listener);
            }
            // Plain assignment replaces any previously stored enrollment listener. The
            // experiments-processed path instead adds to a list.
            Apptimize.enrollmentListener = this.notifier.listener;
        }
    }

    // Decodes the XOR-obfuscated message string.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        while (pos < length) {
            chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? '\'' : 'j' : 'x' : 'o' : 'o'));
            pos++;
        }
        messages = new String(chars).intern();
    }

    EnrollmentListenerSetter(EnrollmentNotifier notifier) {
        this.notifier = notifier;
    }
}
