package com.apptimize;

import java.util.Map;
import java.util.WeakHashMap;

// A value binding: per-object child bindings and the last value posted to each.
class ValueBinding {
    private final Map<Object, ValueBinding> children = new WeakHashMap<>();
    private final Map<Object, Integer> values = new WeakHashMap<>();

    synchronized ValueBinding getChild(Object object) {
        return children.get(object);
    }

    synchronized void putChild(Object object, ValueBinding binding) {
        children.put(object, binding);
    }

    synchronized void putValue(Object object, int value) {
        values.put(object, value);
    }
}
