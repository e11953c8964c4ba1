/*
 * Holds one test enrollment parsed from a JSON object: the test's identity, the chosen variant, a
 * version, an optional enrollment time and three key-value maps. fromJson reads these fields and
 * uses toMap to copy each nested object into a HashMap, and toJson writes them back under the same
 * keys. A missing string comes back as "", a missing number as 0 and a missing variantId as -1.
 * The rules field is not part of either conversion.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// One test with the variant this user is in, and the variables that variant sets.
class LifecycleEvent {
    private final long testId;
    private final String testName;
    private final String testLabel;
    private final long groupId;
    private final String variantName;
    private final int variantId;
    private final long version;
    /**
     * Null when the JSON has no "enrolled" key; toJson then leaves the key out, because
     * JSONObject.put with a null value removes the key.
     */
    private final Long enrolledTime;
    /**
     * When built by fromJson, none of these three maps is ever null: a missing nested object
     * becomes an empty map, which toJson writes back as {}.
     */
    final Map<String, Object> variables;
    final Map<String, Object> editVariables;
    final Map<String, Object> codeBlocks;
    // the test's targeting and trigger rules (ClickEvent.fromJson); null for a test that carries no definition
    ConditionSource rules;

    LifecycleEvent(long testId, String testName, String testLabel, long groupId, String variantName, int variantId,
                   long version, Long enrolledTime, Map<String, Object> variables, Map<String, Object> editVariables,
                   Map<String, Object> codeBlocks) {
        this.testId = testId;
        this.testName = testName;
        this.testLabel = testLabel;
        this.groupId = groupId;
        this.variantName = variantName;
        this.variantId = variantId;
        this.version = version;
        this.enrolledTime = enrolledTime;
        this.variables = variables;
        this.editVariables = editVariables;
        this.codeBlocks = codeBlocks;
    }

    static LifecycleEvent fromJson(JSONObject json) throws JSONException {
        // Only "id" is required: getLong throws JSONException when it is absent or not numeric,
        // while the opt* reads fall back to "", 0, or -1 for variantId.
        return new LifecycleEvent(json.getLong("id"), json.optString("name"), json.optString("label"),
                json.optLong("group"), json.optString("variant"), json.optInt("variantId", -1),
                json.optLong("version"), json.has("enrolled") ? json.getLong("enrolled") : null,
                toMap(json.optJSONObject("variables")), toMap(json.optJSONObject("editVariables")),
                toMap(json.optJSONObject("codeBlocks")));
    }

    /**
     * Copies each entry as the raw JSON value, so nested objects and arrays stay JSONObject and
     * JSONArray, and a JSON null stays JSONObject.NULL.
     */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null argument, meaning the key was absent or not an object, yields an empty mutable
        // map instead of null.
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
        }
        return map;
    }

    Long getTestId() {
        return testId;
    }

    String getTestName() {
        return testName;
    }

    String getTestLabel() {
        return testLabel;
    }

    long getGroupId() {
        return groupId;
    }

    String getVariantName() {
        return variantName;
    }

    int getVariantId() {
        return variantId;
    }

    long getVersion() {
        return version;
    }

    Long getEnrolledTime() {
        return enrolledTime;
    }

    /**
     * Builds a new JSONObject on each call; a null enrolledTime drops the "enrolled" key rather
     * than writing a null.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", testId).put("name", testName).put("label", testLabel).put("group", groupId)
                .put("variant", variantName).put("variantId", variantId).put("version", version)
                .put("enrolled", enrolledTime).put("variables", new JSONObject(variables))
                .put("editVariables", new JSONObject(editVariables)).put("codeBlocks", new JSONObject(codeBlocks));
    }
}
