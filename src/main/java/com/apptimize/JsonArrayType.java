/*
 * Parses stored text into a JSONArray, and throws JSONException on malformed input.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayType implements SettingConverter<JSONArray> {
    @Override
    public JSONArray parse(String raw) throws JSONException {
        return new JSONArray(raw);
    }
}
