package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A sequence-numbered value record; subclasses add their value and type name.
public abstract class dv {
    private final long sequenceNumber;
    private final double elapsed;

    protected dv(long sequenceNumber, double elapsed) {
        this.sequenceNumber = sequenceNumber;
        this.elapsed = elapsed;
    }

    protected abstract void a(JSONObject json) throws JSONException;

    protected abstract String b();

    public JSONObject c() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", b());
        json.put("", sequenceNumber);
        json.put("", elapsed);
        a(json);
        return json;
    }
}
