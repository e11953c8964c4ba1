package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// d1 carrying one string value.
public class dq extends d1 {
    private final String value;

    public dq(String value) {
        this.value = value;
    }

    @Override
    public JSONObject a() throws JSONException {
        return new JSONObject().put("", value);
    }
}
