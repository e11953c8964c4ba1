package com.apptimize;

import org.json.JSONObject;

// d1 without a value.
public class EmptyJsonValue extends TypedJsonValue {
    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }
}
