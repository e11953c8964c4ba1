package com.apptimize;

import org.json.JSONException;

// Report payload: a registered value could not be turned into JSON for saving.
final class FailureReport {
    final String storageKey;
    final JSONException cause;

    FailureReport(PersistenceManager manager, PersistedValue<?> value, JSONException cause) {
        this.storageKey = PersistedValue.getKey(value).getStorageKey();
        this.cause = cause;
    }

    @Override
    public String toString() {
        return storageKey + ": " + cause.getMessage();
    }
}
