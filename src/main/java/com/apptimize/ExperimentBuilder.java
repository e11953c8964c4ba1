/*
 * A self-typed base builder for experiment records. The experiment call stores the name, key and
 * attributes and returns the concrete builder so calls can be chained. createConfig then passes
 * the builder to ExperimentRecord, which can read the fields back through the static getters.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public abstract class ExperimentBuilder<T extends ExperimentBuilder<T>> extends BaseBuilder<T, ExperimentRecord> {
    private String name;
    private ExperimentKey key;
    private Map<String, Object> attributes = new HashMap<>();

    public ExperimentBuilder(BuilderContext kind) {
        super(kind);
    }

    public T experiment(String name, ExperimentKey key, Map<String, Object> attributes) {
        this.name = name;
        this.key = key;
        // The caller's map replaces the default empty HashMap by reference, so passing null here
        // makes getAttributes return null.
        this.attributes = attributes;
        return self();
    }

    static String getName(ExperimentBuilder<?> builder) {
        return builder.name;
    }

    static ExperimentKey getKey(ExperimentBuilder<?> builder) {
        return builder.key;
    }

    static Map<String, Object> getAttributes(ExperimentBuilder<?> builder) {
        return builder.attributes;
    }

    @Override
    public ExperimentRecord createConfig() {
        return new ExperimentRecord(this);
    }
}
