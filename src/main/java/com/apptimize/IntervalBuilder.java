/*
 * A self-typed builder that collects start and end times for an IntervalRecord.
 */
package com.apptimize;

public abstract class IntervalBuilder<T extends IntervalBuilder<T>> extends BaseBuilder<T, IntervalRecord> {
    /**
     * These fields are package-private so that IntervalRecord reads them directly. Both default to
     * 0, and the builder does not check their order.
     */
    long start;

    long end;

    public IntervalBuilder(BuilderContext kind) {
        super(kind);
    }

    public T start(long start) {
        this.start = start;
        return self();
    }

    public T end(long end) {
        this.end = end;
        return self();
    }

    @Override
    public IntervalRecord createConfig() {
        return new IntervalRecord(this);
    }
}
