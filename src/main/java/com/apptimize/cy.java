package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class cy<T extends cy<T, E>, E extends SerializableEvent> implements Serializable {
    private static final long serialVersionUID = 0L;
    private final BuilderContext a;

    private String b;
    private long d;
    private long h;
    private long e;
    private long g;
    private long c;
    private Map<String, Object> f;

    public cy(BuilderContext impl) {
        this.a = impl;
    }

    protected abstract T f();

    public BuilderContext b() {
        return a;
    }

    public T a(String label) {
        this.b = label;
        return f();
    }

    public T c(long timestamp) {
        this.d = timestamp;
        return f();
    }

    public T e(long ms) {
        this.h = ms;
        return f();
    }

    public T a(long elapsed) {
        this.e = elapsed;
        return f();
    }

    public T d(long offset) {
        this.g = offset;
        return f();
    }

    public T b(long number) {
        this.c = number;
        return f();
    }

    public T a(Map<String, Object> attributes) {
        this.f = attributes;
        return f();
    }

    public Map<String, Object> c() {
        return f;
    }

    public abstract E d();

    public long a() {
        return e;
    }

    public long e() {
        return g;
    }

    static String getId(cy<?, ?> builder) {
        return builder.b;
    }

    static long getTimestamp(cy<?, ?> builder) {
        return builder.d;
    }

    static long getSessionTime(cy<?, ?> builder) {
        return builder.h;
    }

    static long getSequenceNumber(cy<?, ?> builder) {
        return builder.c;
    }


}
