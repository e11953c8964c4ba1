/*
 * Supplies a test's trigger and filter conditions, all of which Configuration requires to match.
 */
package com.apptimize;

import java.util.List;

interface ConditionSource {
    List<RuleCondition> getTriggers();

    List<RuleCondition> getFilters();
}
