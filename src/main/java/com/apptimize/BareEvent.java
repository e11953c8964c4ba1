package com.apptimize;

import org.json.JSONObject;

class BareEvent extends SerializableEvent {
    public static EventBuilder<?> createBuilder() {
        return new BareEventBuilder(BuilderContext.defaultContext);
    }

    @Override
    protected void writeFields(JSONObject target) {
    }

    protected BareEvent(EventBuilder<?> builder) {
        super(builder);
    }
}
