package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

// Child node of cp, kept as the JSON object it was read from.
public final class b8 implements is {
    private final JSONObject json;

    private b8(JSONObject json) {
        this.json = json;
    }

    static b8 a(JSONObject obj, SessionContext context) {
        return new b8(obj);
    }

    JSONObject c() {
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
