package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Event record with a start and an end time, built by IntervalBuilder.
class IntervalRecord extends SerializableEvent {
    private final long start;
    private final long end;

    IntervalRecord(IntervalBuilder<?> builder) {
        super(builder);
        this.start = builder.start;
        this.end = builder.end;
    }

    @Override
    protected void writeFields(JSONObject target) throws JSONException {
        target.put("", start);
        target.put("", end);
    }
}
