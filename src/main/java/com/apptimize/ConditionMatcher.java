/*
 * Base for matchers that turn a condition of type C into a result R, carrying a default boolean
 * that subclasses can read.
 */
package com.apptimize;

abstract class ConditionMatcher<C, R> {
    private final boolean defaultValue;

    ConditionMatcher(Class<C> type, boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    protected abstract R evaluate(C condition);

    protected boolean getDefaultValue() {
        return defaultValue;
    }
}
