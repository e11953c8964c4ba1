package com.apptimize;

public abstract class cq<T extends cq<T>> extends cy<T, nz> {
    long j;

    long i;

    public cq(BuilderContext impl) {
        super(impl);
    }

    public T g(long start) {
        this.j = start;
        return f();
    }

    public T f(long end) {
        this.i = end;
        return f();
    }

    @Override
    public nz d() {
        return new nz(this);
    }
}
