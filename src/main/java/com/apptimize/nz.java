package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Event record with a start and an end time, built by cq.
class nz extends SerializableEvent {
    private final long start;
    private final long end;

    nz(cq<?> builder) {
        super(builder);
        this.start = builder.j;
        this.end = builder.i;
    }

    @Override
    protected void writeFields(JSONObject target) throws JSONException {
        target.put("", start);
        target.put("", end);
    }
}
