/*
 * Fluent builder that collects a RulesRecord's target ids, rule list and version. Each setter
 * returns self() for chaining, and RulesRecord reads the values back through the static getters
 * when createConfig builds it. The setters keep the given collections as they are, without copying
 * them.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RulesBuilder<T extends RulesBuilder<T>> extends BaseBuilder<T, RulesRecord> {
    private Set<Long> targetIds;
    private List<Rule> rules;
    /**
     * Stays 0 if version() is never called.
     */
    private int version;

    public RulesBuilder(BuilderContext kind) {
        super(kind);
    }

    public T targetIds(Set<Long> targetIds) {
        this.targetIds = targetIds;
        return self();
    }

    public T rules(List<Rule> rules) {
        this.rules = rules;
        return self();
    }

    public T version(int version) {
        this.version = version;
        return self();
    }

    /**
     * Ignores the map and only returns the builder for chaining.
     */
    public T b(Map<String, Object> metadata) {
        return self();
    }

    static int getVersion(RulesBuilder<?> builder) {
        return builder.version;
    }

    static Set<Long> getTargetIds(RulesBuilder<?> builder) {
        return builder.targetIds;
    }

    static List<Rule> getRules(RulesBuilder<?> builder) {
        return builder.rules;
    }

    @Override
    public RulesRecord createConfig() {
        return new RulesRecord(this);
    }
}
