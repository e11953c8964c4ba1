package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

class pl extends UiTask {
    final p this$0;
    final AtomicBoolean    val$returnValue;

    pl(p fetcher, AtomicBoolean result) {
        this.this$0 = fetcher;
        this.val$returnValue = result;
    }

    @Override public void run() {
        ApptimizeVar<Boolean> nv = new ApptimizeVar<>(this$0.val$name,
                d[2], null, false);

        Boolean value = nv.value(this$0.val$options);

        if (value == null) {
            ApptimizeLogger.infoTagged(Apptimize.logTag, d[5]);
        }
        else {
            val$returnValue.set(value);
        }
    }

    // The checks before every variable read (ApptimizeVar.value, which all read tasks call): the SDK switched off
    // for the device, a null or blank name, no setup; false, and the read gives its default, when one refuses.
    static boolean readable(String name) {
        if ((Apptimize.settings != null) && (Apptimize.settings.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag,
                d[0]))) return false;

        if (name == null) {
            ApptimizeLogger.errorTagged(Apptimize.logTag, d[1]);
        }
        else if ("".compareTo(name) == 0) {
            ApptimizeLogger.errorTagged(Apptimize.logTag,
                    d[3]);
        }
        else if (Apptimize.core == null) {
            ApptimizeLogger.warningTagged(Apptimize.logTag, d[4]);
        }
        else {
            return true;
        }
        return false;
    }

    private final static String[] d;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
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
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        d = decoded;
    }

}
