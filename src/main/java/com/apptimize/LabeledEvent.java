/*
 * An event with a name and a map of custom properties, both taken from the builder when it is
 * constructed and written after the shared base fields.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LabeledEvent extends SerializableEvent {
    private final String name;
    private final Map<String, Object> properties;

    public static SelfTypedBase<?> createBuilder() {
        return new PrimaryBuilder(BuilderContext.labeledContext);
    }

    @Override
    protected void writeFields(JSONObject target) throws JSONException {
        target.put("", this.name);
        target.put("", new JSONObject(this.properties));
    }

    protected LabeledEvent(SelfTypedBase<?> builder) {
        super(builder);
        this.name = SelfTypedBase.getName(builder);
        // Copies the builder's map and wraps the copy read-only, so later changes to the builder
        // don't alter this event.
        this.properties = Collections.unmodifiableMap(new HashMap(SelfTypedBase.getProperties(builder)));
    }
}
