/*
 * Fluent builder for LabeledEvent. The name and eventProperties setters store their value and
 * return self(), so calls chain on the concrete subclass type. createConfig passes the builder
 * itself to LabeledEvent, which reads the fields back through the static getters.
 */
package com.apptimize;

import java.util.Map;

public abstract class SelfTypedBase<T extends SelfTypedBase<T>> extends BaseBuilder<T, LabeledEvent> {
    private String name;

    /**
     * Kept exactly as passed; this class makes no copy of the map.
     */
    private Map<String, Object> eventProperties;

    public SelfTypedBase(BuilderContext kind) {
        super(kind);
    }

    public T name(String name) {
        this.name = name;
        return self();
    }

    public T eventProperties(Map<String, Object> eventProperties) {
        this.eventProperties = eventProperties;
        return self();
    }

    /**
     * Lets LabeledEvent read the private field of any builder; gives null if name was never set.
     */
    static String getName(SelfTypedBase<?> builder) {
        return builder.name;
    }

    static Map<String, Object> getProperties(SelfTypedBase<?> builder) {
        return builder.eventProperties;
    }

    @Override
    public LabeledEvent createConfig() {
        return new LabeledEvent(this);
    }
}
