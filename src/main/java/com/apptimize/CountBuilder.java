/*
 * Builder that keeps an int count and builds a CountRecord from itself. count() returns self(), so
 * chained calls keep the subclass type. The count is 0 if count() is never called.
 */
package com.apptimize;

public abstract class CountBuilder<T extends CountBuilder<T>> extends BaseBuilder<T, CountRecord> {
    private int count;

    public CountBuilder(BuilderContext kind) {
        super(kind);
    }

    public T count(int count) {
        this.count = count;
        return self();
    }

    static int getCount(CountBuilder<?> builder) {
        return builder.count;
    }

    @Override
    public CountRecord createConfig() {
        return new CountRecord(this);
    }
}
