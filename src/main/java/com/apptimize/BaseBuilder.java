/*
 * Fluent base for event-record builders: each setter stores one common field and returns self(),
 * so a chain of calls keeps the concrete subclass type T, and createConfig() turns the gathered
 * fields into the event E. The kind is fixed at construction. Every other field starts at zero or
 * null and keeps the last value set. Package-level static getters expose id, timestamp, session
 * time and sequence number to other classes of the package, which have no public getters.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends SerializableEvent> implements Serializable {
    private static final long serialVersionUID = 0L;
    private final BuilderContext kind;

    private String id;
    private long timestamp;
    private long sessionTime;
    private long elapsed;
    private long offset;
    private long sequenceNumber;
    private Map<String, Object> properties;

    public BaseBuilder(BuilderContext kind) {
        this.kind = kind;
    }

    /**
     * Subclasses return this; because the return type is T, setters can chain without casts.
     */
    protected abstract T self();

    public BuilderContext getKind() {
        return kind;
    }

    public T id(String id) {
        this.id = id;
        return self();
    }

    public T timestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    public T sessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
        return self();
    }

    public T elapsed(long elapsed) {
        this.elapsed = elapsed;
        return self();
    }

    public T offset(long offset) {
        this.offset = offset;
        return self();
    }

    public T sequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return self();
    }

    /**
     * Stores the caller's map itself, not a copy, so changes the caller makes afterwards are seen
     * through getProperties().
     */
    public T properties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public abstract E createConfig();

    public long getElapsed() {
        return elapsed;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Static rather than instance getters, so only code in this package can read these four
     * fields.
     */
    static String getId(BaseBuilder<?, ?> builder) {
        return builder.id;
    }

    static long getTimestamp(BaseBuilder<?, ?> builder) {
        return builder.timestamp;
    }

    static long getSessionTime(BaseBuilder<?, ?> builder) {
        return builder.sessionTime;
    }

    static long getSequenceNumber(BaseBuilder<?, ?> builder) {
        return builder.sequenceNumber;
    }


}
