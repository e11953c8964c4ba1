package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One dynamic variable (name and type) as sent to the live session.
class VariableJson extends JSONObject {
    private static final String NAME = "";
    private static final String TYPE = "";

    VariableJson(ServerSyncManager owner, ApptimizeVar<?> variable, String name, Object type) throws JSONException {
        put(NAME, name);
        put(TYPE, type);
    }
}
