package com.apptimize;

import java.util.Map;
import java.util.WeakHashMap;

// A value binding: per-object child bindings and the last value posted to each.
class m9 {
    private final Map<Object, m9> children = new WeakHashMap<>();
    private final Map<Object, Integer> values = new WeakHashMap<>();

    synchronized m9 b(Object object) {
        return children.get(object);
    }

    synchronized void a(Object object, m9 binding) {
        children.put(object, binding);
    }

    synchronized void a(Object object, int value) {
        values.put(object, value);
    }
}
