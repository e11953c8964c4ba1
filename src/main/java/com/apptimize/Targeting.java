/*
 * Parsed form of a targeting rule's filter list, read from and written back to the object's
 * "filters" field.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Targeting {
    private final List<RuleCondition> filters;

    private Targeting(List<RuleCondition> filters) {
        this.filters = filters;
    }

    static Targeting fromJson(JSONObject obj, SessionContext context) throws ValidationException {
        List<RuleCondition> list = new ArrayList<>();
        JSONArray array = obj.optJSONArray("filters");
        // A missing filters array gives an empty list. Any element that is not a JSON object, such
        // as the 5 in [{...}, 5], aborts the whole parse with a ValidationException.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    throw new ValidationException("filters");
                }
                list.add(RuleCondition.fromJson(json, context));
            }
        }
        // The list is unmodifiable, so callers of getFilters cannot change the parsed rules.
        return new Targeting(Collections.unmodifiableList(list));
    }

    void writeTo(JSONObject obj) throws JSONException {
        obj.put("filters", RuleCondition.toJsonArray(filters));
    }

    List<RuleCondition> getFilters() {
        return filters;
    }
}
