package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class cy<T extends cy<T, E>, E extends np> implements Serializable {
    private static final long serialVersionUID = 0L;
    private final vk a;

    private String b;
    private long d;
    private long h;
    private long e;
    private long g;
    private long c;
    private Map<String, Object> f;

    public cy(vk impl) {
        this.a = impl;
    }

    protected abstract T f();

    public vk b() {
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


}
