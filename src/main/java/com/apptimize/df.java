package com.apptimize;

import org.json.JSONObject;

// d1 of any other type: keeps the JSON it was read from.
public class df extends d1 {
    private final JSONObject json;

    public df(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject a() {
        return json;
    }
}
