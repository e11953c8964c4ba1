/*
 * Rule operand that looks up a key in the context's URL parameters and returns that value as a
 * number.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Rule operand: a numeric attribute of the evaluation context.
class NumberSource extends Condition {
    private final String key;

    NumberSource(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object evaluate(EvaluationContext ctx) {
        Object value = ctx.getUrlParameters().get(key);
        // A string is parsed with Double.valueOf, so "2.5" gives 2.5 and "abc" gives null.
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // A Number is returned unchanged, so an Integer stays an Integer; a missing key or any
        // other type gives null.
        return value instanceof Number ? value : null;
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        json.put("", key);
    }

    @Override
    public void reset() {
    }
}
