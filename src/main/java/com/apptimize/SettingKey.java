package com.apptimize;

import org.json.JSONException;

// One value that PersistenceManager keeps: its storage key and its live value.
interface SettingKey<T> {
    String getStorageKey();

    T getValue() throws JSONException;

    void setValue(Object value) throws JSONException;

    boolean shouldClear();
}
