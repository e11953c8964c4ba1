package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// One experiment result as sent to the live session.
class ExperimentResultJson extends JSONObject {
    private static final String KEY = "";

    ExperimentResultJson(ServerSyncManager owner, Long variantId, LifecycleEvent result, EvaluationContext context)
            throws JSONException {
        put(KEY, variantId);
    }
}
