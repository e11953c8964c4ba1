/*
 * Event record holding one label string from its builder and writing it as its only field. It does
 * not override writeSummary, so its summary output comes from the superclass.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class LabelRecord extends SerializableEvent {
    private final String label;

    public static LabelBuilder<?> createDefault() {
        return new DefaultLabelBuilder(BuilderContext.LABEL);
    }

    protected LabelRecord(LabelBuilder<?> builder) {
        super(builder);
        this.label = LabelBuilder.getLabel(builder);
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", label);
    }
}
