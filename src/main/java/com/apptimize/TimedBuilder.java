/*
 * Builder that folds durations into a minimum, a maximum and a sum, then passes itself to
 * TimedEvent.
 */
package com.apptimize;

public abstract class TimedBuilder<T extends TimedBuilder<T>> extends BaseBuilder<T, TimedEvent> {
    private long min;
    private long max;
    private long sum;
    private boolean any;

    public TimedBuilder(BuilderContext kind) {
        super(kind);
    }

    // Adds one measured duration to the aggregate.
    public T add(long value) {
        // The first value sets both bounds. For example, add(5), add(3), add(9) gives min 3, max 9
        // and sum 17. With no add, all three stay 0, and sum wraps silently on long overflow.
        min = any ? Math.min(min, value) : value;
        max = any ? Math.max(max, value) : value;
        sum += value;
        any = true;
        return self();
    }

    static long getMinValue(TimedBuilder<?> builder) {
        return builder.min;
    }

    static long getMaxValue(TimedBuilder<?> builder) {
        return builder.max;
    }

    static long getSum(TimedBuilder<?> builder) {
        return builder.sum;
    }

    @Override
    public TimedEvent createConfig() {
        return new TimedEvent(this);
    }
}
