/*
 * Collects reflective methods by key for one Stopwatch store and builds the Uploader from them.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class UploaderBuilder {
    private final Stopwatch store;
    private final Map<String, Method> methods = new HashMap<>();

    UploaderBuilder(Stopwatch store) {
        this.store = store;
    }

    UploaderBuilder addMethod(String key, Method method) {
        // setAccessible lets Uploader invoke non-public methods; a repeated key replaces the
        // earlier method.
        method.setAccessible(true);
        methods.put(key, method);
        return this;
    }

    Uploader build(Object stateThread) {
        return new Uploader(store, methods);
    }
}
