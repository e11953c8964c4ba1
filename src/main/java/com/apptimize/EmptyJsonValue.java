/*
 * A TypedJsonValue whose JSON form is a new, empty object each call.
 */
package com.apptimize;

import org.json.JSONObject;

// TypedJsonValue without a value.
public class EmptyJsonValue extends TypedJsonValue {
    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }
}
