package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class pn extends JSONObject {
    pn() {
        try {
            put(a[1], 0);
            put(a[0], 16);
            put(a[3], 0x30);
            put(a[2], 80);
        }
        catch (JSONException e) {
            ApptimizeLogger.error(it.a, a[4], e);
        }
    }

    private final static String[] a;

    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 118;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        a = decoded;
    }
}
