package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Persists the metrics state of an ExperimentStateManager and restores its snapshots on load.
final class SnapshotLoader implements SettingKey<JSONObject> {
    private final ExperimentStateManager manager;
    private final SessionContext context;

    SnapshotLoader(ExperimentStateManager manager, SessionContext context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public String getStorageKey() {
        return "metrics_snapshots";
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return manager.getState().toJson();
    }

    @Override
    public void setValue(Object value) throws JSONException {
        if (value != null) {
            ExperimentState restored = ExperimentState.fromJson((JSONObject) value, context);
            manager.restore(null, restored.getSnapshots());
        }
    }

    @Override
    public boolean shouldClear() {
        return false;
    }
}
