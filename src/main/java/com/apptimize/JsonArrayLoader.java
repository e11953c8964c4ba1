/*
 * Links a ConfigStore to persistence: getValue serializes the store to a JSONArray, and setValue
 * restores the store's entries from one.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

// Persists a ConfigStore's entries as one JSON array.
final class JsonArrayLoader implements SettingKey<JSONArray> {
    private final ConfigStore store;

    JsonArrayLoader(ConfigStore store) {
        this.store = store;
    }

    @Override
    public String getStorageKey() {
        return "";
    }

    @Override
    public JSONArray getValue() {
        return store.toJsonArray();
    }

    @Override
    public void setValue(Object value) throws JSONException {
        // A null value restores from an empty array. A value of any other type fails the cast with
        // a ClassCastException.
        ConfigStore.restoreEntries(store, value != null ? (JSONArray) value : new JSONArray());
    }

    @Override
    public boolean shouldClear() {
        // Always returns false, so the stored value is never cleared.
        return false;
    }
}
