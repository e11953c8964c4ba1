/*
 * Base for rule conditions that evaluate against an EvaluationContext, serialize to JSON and
 * reset; matches is false unless a subclass overrides it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class Condition {

    private Condition() {
    }

    Condition(AccessTag tag) {
        this();
    }

    public abstract Object evaluate(EvaluationContext ctx);

    public abstract void writeJson(JSONObject json) throws JSONException;

    public boolean matches(EvaluationContext ctx) {
        return false;
    }

    public abstract void reset();
}
