/*
 * An event that adds min, max and sum values taken from a timed builder; the full JSON includes
 * them but the summary leaves them out.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimedEvent extends SerializableEvent {
    private long maxValue;
    private long minValue;
    private long sum;

    public static TimedBuilder<?> createBuilder() {
        return new TimedEventBuilder(BuilderContext.timedContext);
    }

    @Override // com.apptimize.SerializableEvent
    protected void writeFields(JSONObject target) throws JSONException {
        target.put("", this.minValue);
        target.put("", this.maxValue);
        target.put("", this.sum);
    }

    /**
     * An empty override keeps the summary to just the kind label, instead of falling back to
     * writeFields as the base class does.
     */
    @Override // com.apptimize.SerializableEvent
    protected void writeSummary(JSONObject target) throws JSONException {
    }

    protected TimedEvent(TimedBuilder<?> builder) {
        super(builder);
        this.minValue = TimedBuilder.getMinValue(builder);
        this.maxValue = TimedBuilder.getMaxValue(builder);
        this.sum = TimedBuilder.getSum(builder);
    }
}
