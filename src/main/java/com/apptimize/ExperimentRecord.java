/*
 * Immutable event record holding an experiment name, a key and an attribute map taken from its
 * builder. The summary holds the name and key. The full field output is the summary plus the
 * attributes as a nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ExperimentRecord extends SerializableEvent {
    private final String name;
    private final ExperimentKey key;
    private final Map<String, Object> attributes;

    public static ExperimentBuilder<?> createBuilder() {
        return new DefaultExperimentBuilder(BuilderContext.EXPERIMENT);
    }

    protected ExperimentRecord(ExperimentBuilder<?> builder) {
        super(builder);
        name = ExperimentBuilder.getName(builder);
        key = ExperimentBuilder.getKey(builder);
        // Copying into a new map before wrapping it means later changes to the builder's map do
        // not reach this record.
        attributes = Collections.unmodifiableMap(new HashMap<>(ExperimentBuilder.getAttributes(builder)));
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        writeSummary(object);
        object.put("", new JSONObject(attributes));
    }

    @Override
    protected void writeSummary(JSONObject object) throws JSONException {
        object.put("", name);
        object.put("", key.getKey());
    }
}
