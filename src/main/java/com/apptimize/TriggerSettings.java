/*
 * Parses a config's trigger conditions from JSON into an unmodifiable list of RuleCondition and
 * writes them back under the same key. Parsing passes the caller's SessionContext to each
 * condition.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TriggerSettings {
    private final List<RuleCondition> triggers;

    private TriggerSettings(List<RuleCondition> triggers) {
        this.triggers = triggers;
    }

    /**
     * A missing triggers array gives an empty list, not an error.
     */
    static TriggerSettings fromJson(JSONObject obj, SessionContext context) throws ValidationException {
        List<RuleCondition> list = new ArrayList<>();
        JSONArray array = obj.optJSONArray("triggers");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                // Any element that is not a JSON object fails the whole parse.
                if (json == null) {
                    throw new ValidationException("triggers");
                }
                list.add(RuleCondition.fromJson(json, context));
            }
        }
        return new TriggerSettings(Collections.unmodifiableList(list));
    }

    void writeTo(JSONObject obj) throws JSONException {
        obj.put("triggers", RuleCondition.toJsonArray(triggers));
    }

    List<RuleCondition> getTriggers() {
        return triggers;
    }
}
