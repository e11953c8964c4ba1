package com.apptimize;

import org.json.JSONObject;

// d1 without a value.
public class d9 extends d1 {
    @Override
    public JSONObject a() {
        return new JSONObject();
    }
}
