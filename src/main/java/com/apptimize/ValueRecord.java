/*
 * toJson writes the common type name, sequence number and elapsed value first, then lets the
 * subclass add its own value through writeValue.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// A sequence-numbered value record; subclasses add their value and type name.
public abstract class ValueRecord {
    private final long sequenceNumber;
    private final double elapsed;

    protected ValueRecord(long sequenceNumber, double elapsed) {
        this.sequenceNumber = sequenceNumber;
        this.elapsed = elapsed;
    }

    /**
     * Called by toJson after the common fields; implementations add to the given object.
     */
    protected abstract void writeValue(JSONObject json) throws JSONException;

    protected abstract String getTypeName();

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("", getTypeName());
        json.put("", sequenceNumber);
        json.put("", elapsed);
        writeValue(json);
        return json;
    }
}
