/*
 * Event record that holds the screens handed over by its builder and writes them as one JSON
 * array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Event record listing the screens (view paths) seen, built by ScreenListBuilder.
class ScreenListRecord extends SerializableEvent {
    private final List<ScreenKey> screens;

    ScreenListRecord(ScreenListBuilder<?> builder) {
        super(builder);
        // The copy keeps later changes to the builder's list out of the record.
        this.screens = new ArrayList<>(builder.screens);
    }

    @Override
    protected void writeFields(JSONObject target) throws JSONException {
        target.put("", new JSONArray(screens));
    }
}
