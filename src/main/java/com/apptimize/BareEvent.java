/*
 * An event that carries only the shared base fields, and its builder uses the default context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class BareEvent extends SerializableEvent {
    public static EventBuilder<?> createBuilder() {
        return new BareEventBuilder(BuilderContext.defaultContext);
    }

    /**
     * Writes nothing, so toJson emits only the base fields and toSummaryJson only the kind label.
     */
    @Override
    protected void writeFields(JSONObject target) throws JSONException {
    }

    protected BareEvent(EventBuilder<?> builder) {
        super(builder);
    }
}
