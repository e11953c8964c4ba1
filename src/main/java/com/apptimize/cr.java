package com.apptimize;

public abstract class cr<T extends cr<T>> extends cy<T, n4> {
    private int i;

    public cr(vk impl) {
        super(impl);
    }

    public T a(int count) {
        this.i = count;
        return f();
    }

    @Override
    public n4 d() {
        return new n4(this);
    }
}
