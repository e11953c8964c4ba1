package com.apptimize;

public abstract class cr<T extends cr<T>> extends cy<T, CountRecord> {
    private int i;

    public cr(BuilderContext impl) {
        super(impl);
    }

    public T a(int count) {
        this.i = count;
        return f();
    }

    static int _access$2300(cr<?> builder) {
        return builder.i;
    }

    @Override
    public CountRecord d() {
        return new CountRecord(this);
    }
}
