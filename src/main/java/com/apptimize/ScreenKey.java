/*
 * One step of a view path that matches another step by class, name and index, with null fields
 * acting as wildcards. toJson turns a list of steps into a JSON array.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// One step of a view path: view class, name and index; null name or index match anything.
class ScreenKey extends ActivityKey {
    ScreenKey(Class<?> keyClass, String keyName, Integer keyIndex) {
        super(keyClass, keyName, keyIndex);
    }

    int matchScore(ScreenKey key, MatchContext context) {
        // -1 means no match; this step's class must be the other step's class or one of its
        // supertypes.
        if (keyClass != null && (key.keyClass == null || !keyClass.isAssignableFrom(key.keyClass))) {
            return -1;
        }
        // An exact class adds 1; each matching name or index adds 1 more. Step (TextView, "title",
        // null) against (TextView, "title", 2) scores 2; with View in place of TextView it scores
        // 1.
        int score = keyClass == key.keyClass ? 1 : 0;
        if (keyName != null) {
            if (!keyName.equals(key.keyName)) {
                return -1;
            }
            score++;
        }
        if (keyIndex != null) {
            if (!keyIndex.equals(key.keyIndex)) {
                return -1;
            }
            score++;
        }
        return score;
    }

    static JSONArray toJson(List<ScreenKey> keys) {
        JSONArray array = new JSONArray();
        for (ScreenKey key : keys) {
            array.put(new JSONObject(new ActivityInfoMap(key.keyName, key.keyClass, null, key.keyIndex)));
        }
        return array;
    }
}
