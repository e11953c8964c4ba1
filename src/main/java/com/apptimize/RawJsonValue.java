package com.apptimize;

import org.json.JSONObject;

// TypedJsonValue of any other type: keeps the JSON it was read from.
public class RawJsonValue extends TypedJsonValue {
    private final JSONObject json;

    public RawJsonValue(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
