package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Binds a store's methods by key for the dispatcher that makes those calls on the state thread.
final class FallbackBuilder {
    private final Object store;
    private final Map<String, Method> methods = new HashMap<>();

    FallbackBuilder(Object store) {
        this.store = store;
    }

    FallbackBuilder addMethod(String key, Method method) {
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    FallbackDispatcher build(SessionContext.StateThread stateThread) {
        return new FallbackDispatcher(store, methods, stateThread);
    }
}
