/*
 * Lets PersistenceManager save and reload an ExperimentStateManager's state under one storage key.
 * getValue serializes the manager's whole state. setValue parses stored JSON through
 * ExperimentState.fromJson and passes the result to restore, which by default hands over only the
 * entries.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Persists the metrics state of an ExperimentStateManager and restores its entries on load.
class StateLoader implements SettingKey<JSONObject> {
    final ExperimentStateManager manager;
    private final SessionContext context;
    private final String key;

    StateLoader(ExperimentStateManager manager, SessionContext context) {
        this(manager, context, "metrics_entries");
    }

    StateLoader(ExperimentStateManager manager, SessionContext context, String key) {
        this.manager = manager;
        this.context = context;
        this.key = key;
    }

    @Override
    public String getStorageKey() {
        return key;
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return manager.getState().toJson();
    }

    @Override
    public void setValue(Object value) throws JSONException {
        // Null means nothing was stored, and the manager is left as it is; any other value must be
        // a JSONObject.
        if (value != null) {
            restore(ExperimentState.fromJson((JSONObject) value, context));
        }
    }

    /**
     * SnapshotLoader overrides this to restore the snapshots instead.
     */
    void restore(ExperimentState restored) {
        manager.restore(restored.getEntries(), null);
    }

    @Override
    public boolean shouldClear() {
        return false;
    }
}
