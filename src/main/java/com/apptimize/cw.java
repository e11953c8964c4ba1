package com.apptimize;

import java.util.Map;

public abstract class cw<T extends cw<T>> extends cy<T, ng> {
    private String i;

    private Map<String, Object> j;

    public cw(vk impl) {
        super(impl);
    }

    public T b(String name) {
        this.i = name;
        return f();
    }

    public T b(Map<String, Object> properties) {
        this.j = properties;
        return f();
    }

    @Override
    public ng d() {
        return new ng(this);
    }
}
