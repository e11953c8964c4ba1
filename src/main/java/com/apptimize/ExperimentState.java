/*
 * Keeps the active entries keyed by variantId, a list of snapshot entries, and a version number,
 * and round-trips all three through JSON. fromJson throws JSONException when a key is missing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Metrics state: the entries of the active variants by variant id, the snapshots of
// entries that are no longer active, and a version that grows with every change.
class ExperimentState {
    private final Map<Long, ExperimentEntry> entries;
    private final List<ExperimentEntry> snapshots;
    /**
     * The version is final, so a changed version always means a new ExperimentState object.
     */
    private final long version;

    ExperimentState() {
        this(new HashMap<Long, ExperimentEntry>(), new ArrayList<ExperimentEntry>(), 0);
    }

    /**
     * The map and the list are stored by reference, so any caller that later mutates them changes
     * this state as well.
     */
    ExperimentState(Map<Long, ExperimentEntry> entries, List<ExperimentEntry> snapshots, long version) {
        this.entries = entries;
        this.snapshots = snapshots;
        this.version = version;
    }

    Map<Long, ExperimentEntry> getEntries() {
        return entries;
    }

    List<ExperimentEntry> getSnapshots() {
        return snapshots;
    }

    long getVersion() {
        return version;
    }

    /**
     * Only the map's values are written. On reading, each entry is keyed again by its own
     * variantId.
     */
    JSONObject toJson() throws JSONException {
        JSONArray current = new JSONArray();
        for (ExperimentEntry entry : entries.values()) {
            current.put(entry.toJson());
        }
        JSONArray old = new JSONArray();
        for (ExperimentEntry entry : snapshots) {
            old.put(entry.toJson());
        }
        return new JSONObject().put("version", version).put("entries", current).put("snapshots", old);
    }

    /**
     * The context parameter is not used.
     */
    static ExperimentState fromJson(JSONObject json, SessionContext context) throws JSONException {
        Map<Long, ExperimentEntry> entries = new HashMap<>();
        JSONArray current = json.getJSONArray("entries");
        for (int i = 0; i < current.length(); i++) {
            ExperimentEntry entry = ExperimentEntry.fromJson(current.getJSONObject(i));
            // If two saved entries share a variantId, the later one in the array replaces the
            // earlier one.
            entries.put(entry.variantId, entry);
        }
        List<ExperimentEntry> snapshots = new ArrayList<>();
        JSONArray old = json.getJSONArray("snapshots");
        for (int i = 0; i < old.length(); i++) {
            snapshots.add(ExperimentEntry.fromJson(old.getJSONObject(i)));
        }
        return new ExperimentState(entries, snapshots, json.getLong("version"));
    }
}
