package com.apptimize;

import java.util.Map;

public abstract class cw<T extends cw<T>> extends cy<T, LabeledEvent> {
    private String i;

    private Map<String, Object> j;

    public cw(BuilderContext impl) {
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

    static String getName(cw<?> builder) {
        return builder.i;
    }

    static Map<String, Object> getProperties(cw<?> builder) {
        return builder.j;
    }

    @Override
    public LabeledEvent d() {
        return new LabeledEvent(this);
    }
}
