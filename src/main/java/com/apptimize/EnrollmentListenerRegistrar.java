/*
 * Registers the experiments-processed listener carried by a ListenerAddTask. The listener is added
 * to the listener hub when one exists and appended to Apptimize.listeners. Both steps are skipped
 * when the verbose log call returns true.
 */
package com.apptimize;

class EnrollmentListenerRegistrar extends UiTask {
    final ListenerAddTask registry;
    private static final String messages;

    @Override
    public void run() {
        // Registration is skipped only when settings exist and logMessage returns true for the
        // VERBOSE message. With null settings it always goes ahead.
        if (Apptimize.settings == null || !Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages)) {
            if (Apptimize.listenerHub != null) {
                Apptimize.listenerHub.addExperimentsProcessedListener(this.registry.listener);
            }
            // The static list gets the listener whether or not a hub exists.
            Apptimize.listeners.add(this.registry.listener);
        }
    }

    // Decodes the XOR-obfuscated message string.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        while (pos < length) {
            chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? '\u0015' : 'w' : 'T' : '4' : '_'));
            pos++;
        }
        messages = new String(chars).intern();
    }

    EnrollmentListenerRegistrar(ListenerAddTask registry) {
        this.registry = registry;
    }
}
