/*
 * Parses stored text into a JSONObject, and throws JSONException on malformed input.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonObjectType implements SettingConverter<JSONObject> {
    @Override
    public JSONObject parse(String raw) throws JSONException {
        return new JSONObject(raw);
    }
}
