/*
 * Built once from a ConfigState. It walks the payload's tests in order, keeps those that the
 * forced ids or the rules enrol, and indexes their values by key. Three maps come out: default
 * values, variant edit values (including code blocks as MethodReference entries), and the test id
 * that owns each key. diffConfigs compares two such objects so enrolment changes can be reported.
 * The map getters hand out the live maps, while the id set and test lists are copies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The tests and variables in force for one configuration state.
class Configuration {
    private final ConfigState state;
    /**
     * Insertion-ordered by payload order, so getExperiments and diffConfigs report tests in
     * metadata order.
     */
    private final Map<Long, LifecycleEvent> active = new LinkedHashMap<Long, LifecycleEvent>();
    private final Map<String, Long> testIdsByKey = new HashMap<String, Long>();
    private final Map<String, Variable> variables = new HashMap<String, Variable>();
    private final Map<String, Variable> editVariables = new HashMap<String, Variable>();

    Configuration(ConfigState state, Set<Long> forcedIds, EvaluationContext context) {
        this.state = state;
        // A null state, or a payload of another type, yields an empty configuration.
        if (state != null && state.getPayload() instanceof ClickEvent) {
            for (LifecycleEvent test : ((ClickEvent) state.getPayload()).getTests()) {
                if (!enrolled(test, forcedIds, context)) {
                    continue;
                }
                active.put(test.getTestId(), test);
                add(test, test.variables, variables, true);
                add(test, test.editVariables, editVariables, false);
                // Code blocks are added after the edit values, so a block overwrites an edit value
                // with the same key.
                for (Map.Entry<String, Object> block : test.codeBlocks.entrySet()) {
                    editVariables.put(block.getKey(), new MethodReference(block.getKey(), String.valueOf(block.getValue()),
                            false, test.getTestId(), test.getVariantId()));
                    testIdsByKey.put(block.getKey(), test.getTestId());
                }
            }
        }
    }

    // a forced variant enrols; otherwise every filter and trigger of the test must evaluate TRUE (undetermined does not)
    private static boolean enrolled(LifecycleEvent test, Set<Long> forcedIds, EvaluationContext context) {
        ConditionSource rules = test.rules;
        // The variant id is widened to long so the lookup in the Long set can hit; an int would
        // box to Integer and never match. Variant 12 in forcedIds enrols regardless of rules, and
        // a test with no rules always enrols.
        return forcedIds.contains((long) test.getVariantId()) || rules == null
                || RuleCondition.filterNotMatching(rules.getFilters(), context).isEmpty()
                && RuleCondition.filterNotMatching(rules.getTriggers(), context).isEmpty();
    }

    // variables: the defaults; editVariables: the enrolled variant's values
    private void add(LifecycleEvent test, Map<String, Object> values, Map<String, Variable> target, boolean isDefault) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // When two enrolled tests share a key, the later test's value and test id win.
            target.put(entry.getKey(), new StringValue(entry.getValue(), isDefault));
            testIdsByKey.put(entry.getKey(), test.getTestId());
        }
    }

    // reports every test of newConfig that oldConfig did not have in the same variant
    static void diffConfigs(Configuration oldConfig, Configuration newConfig, DiffCallback callback) {
        // A null old configuration reports every active test of the new one; a null new
        // configuration reports nothing. Tests that dropped out are never reported.
        if (newConfig == null) {
            return;
        }
        for (LifecycleEvent test : newConfig.active.values()) {
            LifecycleEvent before = oldConfig == null ? null : oldConfig.active.get(test.getTestId());
            if (before == null || before.getVariantId() != test.getVariantId()) {
                callback.onEnrolled(test);
            }
        }
    }

    Set<Long> getActiveIds() {
        return new HashSet<Long>(active.keySet());
    }

    /**
     * Follows the iteration order of ids and skips ids that are not active.
     */
    List<LifecycleEvent> getAll(Set<Long> ids) {
        List<LifecycleEvent> tests = new ArrayList<LifecycleEvent>();
        for (Long id : ids) {
            if (active.containsKey(id)) {
                tests.add(active.get(id));
            }
        }
        return tests;
    }

    /**
     * Returns the live map, not a copy, so callers' changes alter this configuration.
     */
    Map<String, Long> getTestIdsByKey() {
        return testIdsByKey;
    }

    Map<String, Variable> getVariables() {
        return variables;
    }

    Map<String, Variable> getEditVariables() {
        return editVariables;
    }

    ConfigState getState() {
        return state;
    }

    List<LifecycleEvent> getExperiments() {
        return new ArrayList<LifecycleEvent>(active.values());
    }
}
