package com.apptimize;

import java.util.HashMap;

class pg extends pt {
    final p0 this$0;
    private static final String d;

    static {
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
        d = new String(chars).intern();
    }

    pg(p0 task) {
        this.this$0 = task;
    }

    @Override public void run() {
        HashMap pending = null;
        synchronized (Apptimize.e) {
            if (Apptimize.e.isEmpty()) {
                return;
            }
            pending = new HashMap<>(Apptimize.e);
            Apptimize.e.clear();
        }

        if (Apptimize.m != null) if (Apptimize.m.a(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.d,
                d)) return;

        if (Apptimize.v != null) {
            Apptimize.v.a(pending);
        }
        else Apptimize.g.putAll(pending);
    }

}
