/*
 * Value record that carries a boxed Double. writeValue puts the value into the JSON under a key,
 * and getTypeName reports a type name. Both come from a string table built once when the class
 * loads. A null value leaves the key out, because JSONObject.put with null removes the mapping.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class DoubleValueRecord extends ValueRecord {
    private final Double value;
    /**
     * Index 0 is the JSON key and index 1 is the type name, as writeValue and getTypeName read
     * them.
     */
    private static final String[] strings;

    // The JSON key and type name are stored masked and unmasked once when the class loads.
    static {
        final String[] masked = {"", ""};
        final String[] plain = new String[masked.length];
        for (int index = 0; index < masked.length; index++) {
            final char[] chars = masked[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int mask;
                // The mask repeats every five characters: position 0 uses 91, position 1 uses 71,
                // and so on up to 112 at position 4. Position 5 uses 91 again.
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
                // XOR with the same mask is its own inverse, so applying it once more would give
                // back the masked character.
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            // intern() makes equal strings share one pooled instance.
            plain[index] = new String(chars).intern();
        }
        strings = plain;
    }

    public DoubleValueRecord(long sequenceNumber, double elapsed, Double value) {
        super(sequenceNumber, elapsed);
        this.value = value;
    }

    @Override
    protected void writeValue(JSONObject json) throws JSONException {
        // The key comes from the table; a null value removes any mapping for that key instead of
        // storing it.
        json.put(strings[0], value);
    }

    @Override
    protected String getTypeName() {
        return strings[1];
    }

    public Double getValue() {
        return value;
    }
}
