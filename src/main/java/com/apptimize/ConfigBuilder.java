package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The record an AbstractConfigBuilder builds: the common event fields only.
class ConfigBuilder extends SerializableEvent {
    ConfigBuilder(AbstractConfigBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeFields(JSONObject target) throws JSONException {
    }
}
