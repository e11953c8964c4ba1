/*
 * Condition that reads a single key from the context's key-value store. evaluate delegates the
 * lookup to RuleCondition.lookupValueFor, matches is true only when the store has the key, and
 * writeJson records the key under the field name in strings[0]. reset clears nothing and only logs
 * the key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ValueCondition extends Condition {
    private String key;
    private static final String[] strings = {
            decode(""), decode(""), decode("")
    };

    public ValueCondition(String key) {
        super(null);
        this.key = key;
    }

    // XOR-decodes an encoded literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 84;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 11;
                    break;
                default:
                    mask = 89;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        return new String(chars).intern();
    }

    @Override
    public Object evaluate(EvaluationContext ctx) {
        return RuleCondition.lookupValueFor(key, ctx.getKeyValueStore());
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        // The key is written even when it is null, unlike MapLookupCondition, which skips a null
        // or empty key.
        json.put(strings[0], key);
    }

    @Override
    public boolean matches(EvaluationContext ctx) {
        // Presence alone decides a match; the stored value is not examined.
        return ctx.getKeyValueStore().hasKey(key);
    }

    @Override
    public void reset() {
        ApptimizeLogger.info(RuleCondition.tag, strings[2] + key + strings[1]);
    }
}
