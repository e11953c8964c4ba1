package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountRecord extends SerializableEvent {
    private int count;

    public static cr<?> createDefault() {
        return new DefaultCountBuilder(BuilderContext.COUNT);
    }

    protected CountRecord(cr<?> builder) {
        super(builder);
        this.count = cr._access$2300(builder);
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", count);
    }

    @Override
    protected void writeSummary(JSONObject object) throws JSONException {
    }
}
