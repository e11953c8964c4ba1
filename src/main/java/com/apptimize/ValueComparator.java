/*
 * toMap and fromJson recurse into each other, so nested objects become maps and nested arrays
 * become lists at every depth. The two convert overloads wrap this for callers that need Object
 * keys or the reverse direction.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Converts between org.json values and plain maps and lists.
final class ValueComparator {
    static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Key order is not kept, since the result is a HashMap.
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes Java null; any other leaf value passes through unchanged.
        return value == JSONObject.NULL ? null : value;
    }

    static Map<Object, Object> convert(JSONObject json) throws JSONException {
        // The copy widens the key type to Object, so callers can add non-string keys.
        return new HashMap<Object, Object>(toMap(json));
    }

    static JSONObject convert(Map<?, ?> map) throws JSONException {
        return new JSONObject(map);
    }
}
