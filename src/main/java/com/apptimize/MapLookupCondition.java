/*
 * Condition whose value is found by turning a context attribute into a URL and looking that URL up
 * in the context's URL-value map. The attribute named by key is read from getAllAttributes and
 * expanded with the URL parameters and algorithm id by RuleCondition.buildUrl. The result is the
 * map entry for that URL, or null when the map is missing or empty, the entry is absent, or the
 * URL cannot be built.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class MapLookupCondition extends Condition {
    private String key;
    private static final String[] strings = {
            decode(""), decode(""), decode("")
    };

    public MapLookupCondition (final String key) {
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
                    mask = 95;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
            pos++;
        }
        return new String(chars).intern();
    }

    @Override
    public Object evaluate (EvaluationContext ctx) {
        if (ctx.getUrlValues() == null || ctx.getUrlValues().isEmpty()) {
            return null;
        }
        try {
            // The attribute must be a String or absent; any other type makes the cast throw
            // ClassCastException, which is not caught here.
            String lookupKey = (String) ctx.getAllAttributes().get(key);
            lookupKey = RuleCondition.buildUrl(lookupKey, ctx.getUrlParameters(), ctx.getAlgorithmId());
            return ctx.getUrlValues().get(lookupKey);
        } catch (MalformedURLException ex) {
            ApptimizeLogger.warning(RuleCondition.tag, strings[0], ex);
        } catch (UnsupportedEncodingException ex) {
            ApptimizeLogger.warning(RuleCondition.tag, strings[1], ex);
        }
        return null;
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        // A null or empty key is left out of the JSON entirely.
        if (key != null && "".compareTo(key) != 0)
            json.put(strings[2], key);
    }

    @Override
    public void reset() {}

    static String keyPropertyKeyOf(MapLookupCondition condition) {
        return condition.key;
    }
}
