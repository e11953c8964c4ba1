/*
 * Parses one environment's metadata JSON into tests, upload targets and dependency keys. fromJson
 * reads each test through LifecycleEvent.fromJson and then attaches its rules, trying
 * V4ExperimentConfig first and ExperimentConfig second. Missing arrays yield empty lists or sets.
 * The parsed object is the payload ConfigState holds and the source Configuration reads tests
 * from.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The metadata of one environment: its tests, the upload targets and the environments it depends on.
class ClickEvent extends EventDetails implements ExperimentPayload {
    private final int sessionId;
    private final List<String> uploadTargets;
    private final List<LifecycleEvent> tests;
    final Set<String> dependencies;

    ClickEvent(String key, int sessionId, List<String> uploadTargets, List<LifecycleEvent> tests, Set<String> dependencies) {
        super(key);
        this.sessionId = sessionId;
        this.uploadTargets = uploadTargets;
        this.tests = tests;
        this.dependencies = dependencies;
    }

    static ClickEvent fromJson(JSONObject json, SessionContext context) throws ValidationException, JSONException {
        List<LifecycleEvent> tests = new ArrayList<LifecycleEvent>();
        JSONArray array = json.optJSONArray("tests");
        // The null check sits in the loop condition, so a missing tests array gives an empty list
        // instead of an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            LifecycleEvent test = LifecycleEvent.fromJson(array.getJSONObject(i));
            // Rules are parsed from the same JSON object as the test itself.
            test.rules = rulesOf(array.getJSONObject(i), context);
            tests.add(test);
        }
        // optString and optInt fall back to their defaults when key or session is absent. The
        // HashSet collapses duplicate dependency names.
        return new ClickEvent(json.optString("key"), json.optInt("session"), strings(json.optJSONArray("uploadTargets")),
                tests, new HashSet<String>(strings(json.optJSONArray("dependencies"))));
    }

    // A test's definition, read by the v4 parser (V4ExperimentConfig) or else by ExperimentConfig; both read the blank key.
    private static ConditionSource rulesOf(JSONObject json, SessionContext context) throws ValidationException {
        // Without the blank key a test has no rules, and Configuration then enrols it
        // unconditionally.
        if (!json.has("")) {
            return null;
        }
        try {
            return V4ExperimentConfig.fromJson(json, context);
        } catch (JSONException | ValidationException e) {
            // This runs only after the v4 parse failed. A ValidationException here propagates out
            // of fromJson, and the whole environment fails to parse.
            return ExperimentConfig.fromJson(json, context);
        }
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public int getSessionId() {
        return sessionId;
    }

    public List<String> getUploadTargets() {
        return uploadTargets;
    }

    List<LifecycleEvent> getTests() {
        return tests;
    }

    LifecycleEvent getTest(long testId) {
        // Linear search that returns the first test with this id, or null if there is none.
        for (LifecycleEvent test : tests) {
            if (test.getTestId() == testId) {
                return test;
            }
        }
        return null;
    }
}
