package com.apptimize;

import java.util.List;

public abstract class cu<T extends cu<T>> extends cy<T, nv> {
    List<ScreenKey> i;

    public cu(BuilderContext impl) {
        super(impl);
    }

    public T a(List<ScreenKey> screens) {
        this.i = screens;
        return f();
    }

    @Override
    public nv d() {
        return new nv(this);
    }
}
