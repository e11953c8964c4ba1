/*
 * Turns a JSON object that carries a type field into one of three TypedJsonValue kinds, choosing
 * by that field. Subclasses turn themselves back into JSON through toJson. The key and type
 * strings come from the static table filled when the class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TypedJsonValue {
    private static final String[] strings;

    // The JSON keys and type names are stored masked and unmasked once when the class loads.
    static {
        final String[] masked = {"", "", "", ""};
        final String[] plain = new String[masked.length];
        // Each character is XORed with one of five masks picked by its position modulo 5; position
        // 7, for example, takes case 2, mask 92. Interning lets equal strings share one instance.
        for (int index = 0; index < masked.length; index++) {
            final char[] chars = masked[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 112;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            plain[index] = new String(chars).intern();
        }
        strings = plain;
    }

    public abstract JSONObject toJson() throws JSONException;

    public static TypedJsonValue fromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when the type field is absent. An unrecognised type falls
        // through to RawJsonValue, which keeps the whole object.
        final String type = json.getString(strings[0]);
        if (strings[2].equals(type)) {
            return new StringJsonValue(json.getString(strings[1]));
        } else if (strings[3].equals(type)) {
            return new EmptyJsonValue();
        } else {
            return new RawJsonValue(json);
        }
    }
}
