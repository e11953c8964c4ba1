/*
 * Holds an immutable pair of ints parsed from a two-element JSON array, with low never greater
 * than high, and writes it back in the same two-element form. parse is the only way to build one,
 * and any failure inside it propagates unchanged as an undeclared throwable.
 */
package com.apptimize;

import org.json.JSONArray;

public class IntRange {
    private static final String[] MESSAGES = {
            decode(""),
            decode(""),
            decode("")
    };

    private final int low;
    private final int high;

    private IntRange(int low, int high) {
        this.low = low;
        this.high = high;
    }

    public static IntRange parse(JSONArray rangeArray) {
        try {
            // Exactly two elements are required: [3, 7] parses, while [3] or [3, 7, 9] is
            // rejected.
            if (rangeArray.length() != 2) {
                throw new ValidationException(MESSAGES[0]);
            }

            int low = rangeArray.getInt(0);
            int high = rangeArray.getInt(1);

            // Equal bounds pass, so [5, 5] is accepted; [7, 3] is rejected with a message built
            // from both values.
            if (low > high) {
                throw new ValidationException(MESSAGES[1] + low + MESSAGES[2] + high);
            }

            return new IntRange(low, high);
        } catch (Throwable thrown) {
            // Rethrows getInt's JSONException and the ValidationException above without wrapping,
            // though parse declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    public JSONArray toJson() {
        JSONArray result = new JSONArray();
        result.put(low);
        result.put(high);
        return result;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    // XOR-decodes an encoded string constant
    private static String decode(String encoded) {
        int[] key = {98, 67, 119, 19, 116};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is not checked at runtime, so the original throwable propagates; the return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
