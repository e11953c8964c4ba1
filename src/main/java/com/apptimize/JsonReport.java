package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Describes the JSON shape of a value of type T under a type name.
public class JsonReport<T> {
    private final String type;

    public JsonReport(String type, Class<T> valueClass) {
        this.type = type;
    }

    public JSONObject toJson(String label) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("", type);
        result.put("", label);
        return result;
    }
}
