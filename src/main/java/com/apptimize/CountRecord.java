/*
 * Event record carrying one integer count, copied from its builder at construction. Only the full
 * field output includes the count, because the summary writes nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class CountRecord extends SerializableEvent {
    private int count;

    /**
     * Each call returns a fresh builder bound to the count context.
     */
    public static CountBuilder<?> createDefault() {
        return new DefaultCountBuilder(BuilderContext.COUNT);
    }

    protected CountRecord(CountBuilder<?> builder) {
        super(builder);
        this.count = CountBuilder.getCount(builder);
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", count);
    }

    @Override
    protected void writeSummary(JSONObject object) throws JSONException {
    }
}
