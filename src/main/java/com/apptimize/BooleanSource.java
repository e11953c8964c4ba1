/*
 * Leaf condition that reads one named flag from the evaluation context. It has no child condition
 * and no state to reset.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Rule operand: a boolean flag of the evaluation context.
class BooleanSource extends Condition {
    private final String key;

    BooleanSource(String key) {
        super(null);
        this.key = key;
    }

    @Override
    public Object evaluate(EvaluationContext ctx) {
        return ctx.getFlags().get(key);
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        json.put("", key);
    }

    @Override
    public void reset() {
    }
}
