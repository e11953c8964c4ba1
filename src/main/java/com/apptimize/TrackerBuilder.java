/*
 * Collects named reflective methods and builds a Tracker named after the owner's runtime class.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class TrackerBuilder {
    private final TestManager owner;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    TrackerBuilder(TestManager owner) {
        this.owner = owner;
    }

    TrackerBuilder bindMethod(String key, Method method) {
        method.setAccessible(true);
        // Binding a key again replaces its method. build hands this same map to Tracker without
        // copying it.
        methods.put(key, method);
        return this;
    }

    Tracker build(EnvironmentSettings settings) {
        return new Tracker(owner.getClass().getName(), methods);
    }
}
