package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Rule operand: the set of segment values the evaluation context holds under a key.
class ListSource extends Condition {
    private final String key;

    ListSource(String key, SessionContext context) {
        super(null);
        this.key = key;
    }

    @Override
    public Object evaluate(EvaluationContext ctx) {
        return ctx.getSegments().get(key);
    }

    @Override
    public void writeJson(JSONObject json) throws JSONException {
        json.put("", key);
    }

    @Override
    public void reset() {
    }
}
