package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class cz<T extends cz<T>> extends cy<T, RulesRecord> {
    private Set<Long> j;
    private List<Rule> i;
    private int k;

    public cz(BuilderContext impl) {
        super(impl);
    }

    public T a(Set<Long> ids) {
        this.j = ids;
        return f();
    }

    public T a(List<Rule> entries) {
        this.i = entries;
        return f();
    }

    public T a(int version) {
        this.k = version;
        return f();
    }

    public T b(Map<String, Object> metadata) {
        return f();
    }

    static int _access$1500(cz<?> builder) {
        return builder.k;
    }

    static Set<Long> _access$1600(cz<?> builder) {
        return builder.j;
    }

    static List<Rule> _access$1700(cz<?> builder) {
        return builder.i;
    }

    @Override
    public RulesRecord d() {
        return new RulesRecord(this);
    }
}
