/*
 * Creates a JSON object with four fixed integers under keys taken from a strings table. The table
 * is built once, when the class initializes, by XOR-ing each character of each entry with a mask
 * chosen by the character's position modulo 5.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class PresetJsonObject extends JSONObject {
    PresetJsonObject() {
        try {
            // The keys are put in table order 1, 0, 3, 2, each paired with its own fixed value.
            put(strings[1], 0);
            put(strings[0], 16);
            put(strings[3], 0x30);
            put(strings[2], 80);
        }
        catch (JSONException e) {
            // If a put fails, the error is logged with strings[4], and the object keeps whatever
            // keys were already put.
            ApptimizeLogger.error(LogTagHolder.TAG, strings[4], e);
        }
    }

    /**
     * Although it is declared after the constructor, this field is filled by the static
     * initializer before any instance can exist.
     */
    private final static String[] strings;

    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles by position: character 0 uses 116, 1 uses 118, 2 uses 58, 3 uses
                // 52, 4 uses 49, and character 5 starts again with 116.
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
                // Applying XOR with the same mask twice restores the original character, so
                // running the same transform again reverses it.
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
