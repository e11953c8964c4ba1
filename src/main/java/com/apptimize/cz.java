package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class cz<T extends cz<T>> extends cy<T, ny> {
    private Set<Long> j;
    private List<ut> i;

    public cz(vk impl) {
        super(impl);
    }

    public T a(Set<Long> ids) {
        this.j = ids;
        return f();
    }

    public T a(List<ut> entries) {
        this.i = entries;
        return f();
    }

    public T b(Map<String, Object> metadata) {
        return f();
    }

    @Override
    public ny d() {
        return new ny(this);
    }
}
