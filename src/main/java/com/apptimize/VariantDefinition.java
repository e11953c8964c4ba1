/*
 * Wraps each element of a variants JSON array as a VariantDefinition and writes the list back as
 * an array of the same objects.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One variant of an experiment, kept as the JSON object it was read from.
final class VariantDefinition {
    private final JSONObject json;

    private VariantDefinition(JSONObject json) {
        this.json = json;
    }

    static List<VariantDefinition> listFromJson(JSONArray array) throws ValidationException {
        List<VariantDefinition> variants = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for a non-object element. That is rethrown as
                // ValidationException with the same message and fails the whole list, while an
                // empty array gives an empty list.
                variants.add(new VariantDefinition(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new ValidationException(e.getMessage());
        }
        return variants;
    }

    static JSONArray listToJson(List<VariantDefinition> variants) {
        JSONArray array = new JSONArray();
        for (VariantDefinition v : variants) {
            array.put(v.json);
        }
        return array;
    }
}
