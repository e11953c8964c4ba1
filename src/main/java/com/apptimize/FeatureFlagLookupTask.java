/*
 * Runs on the dispatcher to read one boolean variable through ApptimizeVar, storing any non-null
 * value into the AtomicBoolean shared with FeatureFlagFetchTask. The static readable method
 * applies checks on global settings, the name and core setup, and logs through the messages table.
 * That table is built once, when the class loads.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class FeatureFlagLookupTask extends UiTask {
    final FeatureFlagFetchTask outer;
    final AtomicBoolean    result;

    FeatureFlagLookupTask(FeatureFlagFetchTask fetcher, AtomicBoolean result) {
        this.outer = fetcher;
        this.result = result;
    }

    @Override public void run() {
        // The variable is built with a default of false and a null third argument. Its second
        // argument is messages[2].
        ApptimizeVar<Boolean> variable = new ApptimizeVar<>(outer.varName,
                messages[2], null, false);

        Boolean value = variable.value(outer.options);

        // A null value leaves the result untouched, so the fetch keeps its initial false, and
        // messages[5] is logged at info level.
        if (value == null) {
            ApptimizeLogger.infoTagged(Apptimize.logTag, messages[5]);
        }
        else {
            result.set(value);
        }
    }

    // The checks before every variable read (ApptimizeVar.value, which all read tasks call): the SDK switched off
    // for the device, a null or blank name, no setup; false, and the read gives its default, when one refuses.
    static boolean readable(String name) {
        // This runs before the name checks. When settings exist and logMessage returns true, the
        // read is refused even if the name is valid.
        if ((Apptimize.settings != null) && (Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag,
                messages[0]))) return false;

        if (name == null) {
            ApptimizeLogger.errorTagged(Apptimize.logTag, messages[1]);
        }
        else if ("".compareTo(name) == 0) {
            ApptimizeLogger.errorTagged(Apptimize.logTag,
                    messages[3]);
        }
        else if (Apptimize.core == null) {
            ApptimizeLogger.warningTagged(Apptimize.logTag, messages[4]);
        }
        else {
            return true;
        }
        return false;
    }

    private final static String[] messages;

    static {
        // Each message slot has one entry in this fixed table. The decoded array has the same
        // length, so the indices line up.
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask for each character depends on its position modulo 5, so the five masks
                // repeat along the string.
                switch (i % 5) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                // XOR is applied to each character separately, and the string length stays the
                // same.
                chars[i] = (char) (chars[i] ^ mask);
            }
            // The result is interned, so equal messages share one String instance.
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }

}
