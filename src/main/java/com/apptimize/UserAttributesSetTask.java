/*
 * Flushes attributes queued in Apptimize.pendingAttributes. It takes them out under that map's
 * lock, and a true result from the verbose log call ends the run there. Otherwise it passes them
 * to the listener hub when one exists, or merges them into Apptimize.storedAttributes.
 */
package com.apptimize;

import java.util.HashMap;

class UserAttributesSetTask extends UiTask {
    final UserAttributesSetScheduler outer;
    private static final String message;

    static {
        // The log message is unmasked by XORing each character with one of five masks chosen by
        // its index modulo 5.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        message = new String(chars).intern();
    }

    UserAttributesSetTask(UserAttributesSetScheduler scheduler) {
        this.outer = scheduler;
    }

    @Override public void run() {
        HashMap pending = null;
        synchronized (Apptimize.pendingAttributes) {
            if (Apptimize.pendingAttributes.isEmpty()) {
                return;
            }
            // Copying and clearing under the lock means entries queued while this run continues
            // stay in the map for the next run.
            pending = new HashMap<>(Apptimize.pendingAttributes);
            Apptimize.pendingAttributes.clear();
        }

        if (Apptimize.settings != null) if (Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag,
                message)) return;

        // With no hub, putAll lets a newer value replace an older one under the same key.
        if (Apptimize.listenerHub != null) {
            Apptimize.listenerHub.updateAttributes(pending);
        }
        else Apptimize.storedAttributes.putAll(pending);
    }

}
