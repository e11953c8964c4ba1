package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class d0 extends dv {
    private final Double a;
    private static final String[] e;

    // The JSON key and type name are stored masked and unmasked once when the class loads.
    static {
        final String[] masked = {"", ""};
        final String[] plain = new String[masked.length];
        for (int index = 0; index < masked.length; index++) {
            final char[] chars = masked[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 31;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            plain[index] = new String(chars).intern();
        }
        e = plain;
    }

    public d0(long sequenceNumber, double elapsed, Double value) {
        super(sequenceNumber, elapsed);
        this.a = value;
    }

    @Override
    protected void a(JSONObject json) throws JSONException {
        json.put(e[0], a);
    }

    @Override
    protected String b() {
        return e[1];
    }

    public Double e() {
        return a;
    }
}
