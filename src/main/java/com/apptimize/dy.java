package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// Child node of cp, kept as the JSON object it was read from.
public final class dy implements is {
    private final JSONObject json;

    private dy(JSONObject json) {
        this.json = json;
    }

    static dy a(JSONObject obj, SessionContext context) {
        return new dy(obj);
    }

    JSONObject f() {
        return json;
    }

    @Override
    public boolean a(vb visitor) {
        return visitor.a(this);
    }

    @Override
    public List<is> d() {
        return Collections.emptyList();
    }
}
