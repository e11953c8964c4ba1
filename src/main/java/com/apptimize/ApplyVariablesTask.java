/*
 * Reads the current variables from the store's source and validates them before they replace the
 * stored values. If the check fails, it logs and leaves the values as they were. If it passes and
 * applyImmediately is set, it posts a ConfigChangeNotifyTask so listeners learn of the change.
 */
package com.apptimize;

import java.util.List;

class ApplyVariablesTask extends ApptimizeRunnable {

    final boolean applyImmediately;
    final VariableStore target;

    ApplyVariablesTask(VariableStore target, boolean applyImmediately) {
        this.target = target;
        this.applyImmediately = applyImmediately;
    }

    private static final String applyLogMessage = decode("");

    /**
     * XORs each character with one of five fixed keys chosen by index modulo 5, so indexes 0 and 5
     * share a key. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        List transform = target.source.getVariables();
        // An invalid list stops the task here, before target.values is touched, so no partial
        // update takes place.
        if (!target.validator.isValid(transform)) {
            ApptimizeLogger.infoTagged(VariableStore.TAG, applyLogMessage);
            return;
        }
        target.values.update(transform);
        // Listeners are notified only after the update, so they see the new values.
        if (applyImmediately) {
            target.notifier.post(new ConfigChangeNotifyTask(this));
        }
    }
}
