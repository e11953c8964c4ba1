/*
 * Wraps one ConfigState behind synchronized accessors. When built with storage, it persists the
 * state through a PersistenceManager under the key config_state. The storage constructor registers
 * itself as a JSON setting and loads at once. Each save() replaces the state and schedules a
 * write. Stopwatch's elapsed time is reused to report the state's version.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Holds the last configuration state; with storage, its forced variants, user and version outlive a restart
// (the metadata payload is fetched again on start, so a restored state carries an empty one).
class CacheStore implements Stopwatch, SettingKey<JSONObject> {
    private ConfigState state;
    private PersistenceManager persistence;

    /**
     * With no storage, persistence stays null, so start() and stop() do nothing and the state
     * lives only in memory.
     */
    CacheStore() {
    }

    CacheStore(StorageProvider storage, SessionContext context) {
        persistence = new PersistenceManager(this, storage, context);
        persistence.register(PersistenceManager.jsonObjectType, this);
        start();
    }

    synchronized ConfigState getState() {
        return state;
    }

    /**
     * Replacing the state always schedules a save; stop() is the Stopwatch hook that does this.
     */
    synchronized void save(ConfigState state) {
        this.state = state;
        stop();
    }

    @Override
    public void start() {
        if (persistence != null) {
            persistence.load();
        }
    }

    @Override
    public void stop() {
        if (persistence != null) {
            persistence.scheduleSave();
        }
    }

    @Override
    public long getElapsedTime() {
        // Gives the state's version, or 0 with no state; for example, a state at version 3 reports
        // 3.
        return state == null ? 0 : state.getVersion();
    }

    @Override
    public void reset() {
    }

    @Override
    public String getStorageKey() {
        return "config_state";
    }

    @Override
    public JSONObject getValue() throws JSONException {
        // Null when there is no state. org.json's put drops a key whose value is null, so a null
        // user is left out, and setValue's optString brings it back as null.
        return state == null ? null : new JSONObject().put("forced", new JSONArray(state.getForcedIds()))
                .put("user", state.getUserId()).put("version", state.getVersion());
    }

    @Override
    public void setValue(Object value) throws JSONException {
        // A null value leaves the current state untouched. getJSONArray and getLong throw
        // JSONException when forced or version is missing, so a partial record fails rather than
        // restoring.
        if (value != null) {
            JSONObject json = (JSONObject) value;
            JSONArray forced = json.getJSONArray("forced");
            Set<Long> ids = new HashSet<Long>();
            for (int i = 0; i < forced.length(); i++) {
                ids.add(forced.getLong(i));
            }
            // The payload has no tests, so a Configuration built from this state enrols nothing
            // until new metadata is submitted.
            state = new ConfigState(new ClickEvent("", 0, new ArrayList<String>(), new ArrayList<LifecycleEvent>(),
                    new HashSet<String>()), ids, json.optString("user", null), json.getLong("version"));
        }
    }

    @Override
    public boolean shouldClear() {
        return false;
    }
}
