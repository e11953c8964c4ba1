/*
 * Wraps one string in a single-entry JSONObject. A null value leaves the object empty, because
 * org.json's put removes the key when given null.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// TypedJsonValue carrying one string value.
public class StringJsonValue extends TypedJsonValue {
    private final String value;

    public StringJsonValue(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("", value);
    }
}
