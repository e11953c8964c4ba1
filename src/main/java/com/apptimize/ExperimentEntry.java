/*
 * Keeps one variant's metric values and a removed flag, and round-trips them through JSON. toJson
 * writes the id, name, variantId, removed flag and a metrics object, and fromJson reads that same
 * shape back into an equal entry. Experiment and Metrics are plain holders, and Metrics wraps an
 * unsynchronized HashMap.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The metrics collected for one variant of one experiment.
class ExperimentEntry {
    static final class Experiment {
        private final String id;
        private final String name;

        Experiment(String id, String name) {
            this.id = id;
            this.name = name;
        }

        String getId() {
            return id;
        }

        String getName() {
            return name;
        }
    }

    static final class Metrics {
        final Map<String, Double> values = new HashMap<>();

        /**
         * Overwrites any earlier value. fromJson uses it to restore saved totals exactly.
         */
        void setValue(String name, double value) {
            values.put(name, value);
        }

        /**
         * Accumulates per name, and an absent name starts from the given value. For example,
         * addValue("x", 2) followed by addValue("x", 3) leaves 5.0 under "x".
         */
        void addValue(String name, double value) {
            Double old = values.get(name);
            values.put(name, old == null ? value : old + value);
        }
    }

    final Experiment experiment;
    final long variantId;
    final Metrics metrics = new Metrics();
    /**
     * This field is not final because fromJson sets it after construction. It is part of both
     * equals and the JSON output.
     */
    private boolean removed;

    ExperimentEntry(Experiment experiment, long variantId) {
        this.experiment = experiment;
        this.variantId = variantId;
    }

    // Marks the variant as no longer taking part; its metrics are kept.
    void remove() {
        removed = true;
    }

    // Marks the variant as taking part again.
    void activate() {
        removed = false;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", experiment.getId()).put("name", experiment.getName())
                .put("variantId", variantId).put("removed", removed).put("metrics", new JSONObject(metrics.values));
    }

    /**
     * Reads the same keys that toJson writes, and throws JSONException if any key is missing or
     * has the wrong type.
     */
    static ExperimentEntry fromJson(JSONObject json) throws JSONException {
        ExperimentEntry entry = new ExperimentEntry(
                new Experiment(json.getString("id"), json.getString("name")), json.getLong("variantId"));
        entry.removed = json.getBoolean("removed");
        JSONObject metrics = json.getJSONObject("metrics");
        Iterator<String> names = metrics.keys();
        while (names.hasNext()) {
            String name = names.next();
            entry.metrics.setValue(name, metrics.getDouble(name));
        }
        return entry;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExperimentEntry)) {
            return false;
        }
        ExperimentEntry other = (ExperimentEntry) o;
        // Only the experiment id is compared, not its name, so two entries whose names differ can
        // still be equal.
        return variantId == other.variantId && removed == other.removed
                && experiment.getId().equals(other.experiment.getId()) && metrics.values.equals(other.metrics.values);
    }

    @Override
    public int hashCode() {
        // Uses only the variantId, cast to int. This agrees with equals, because equal entries
        // always share a variantId.
        return (int) variantId;
    }
}
