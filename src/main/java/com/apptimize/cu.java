package com.apptimize;

import java.util.List;

public abstract class cu<T extends cu<T>> extends cy<T, nv> {
    private List<uv> i;

    public cu(vk impl) {
        super(impl);
    }

    public T a(List<uv> screens) {
        this.i = screens;
        return f();
    }

    @Override
    public nv d() {
        return new nv(this);
    }
}
