package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Persists the metrics state of an ExperimentStateManager and restores its entries on load.
final class StateLoader implements SettingKey<JSONObject> {
    private final ExperimentStateManager manager;
    private final SessionContext context;

    StateLoader(ExperimentStateManager manager, SessionContext context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public String getStorageKey() {
        return "metrics_entries";
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return manager.getState().toJson();
    }

    @Override
    public void setValue(Object value) throws JSONException {
        if (value != null) {
            ExperimentState restored = ExperimentState.fromJson((JSONObject) value, context);
            manager.restore(restored.getEntries(), null);
        }
    }

    @Override
    public boolean shouldClear() {
        return false;
    }
}
