package com.apptimize;

import org.json.JSONException;

// Turns a stored string back into a value.
interface SettingConverter<T> {
    T parse(String raw) throws JSONException;
}
