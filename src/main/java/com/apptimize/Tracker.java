package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

// Hands a bound call on to the other process through the service channel.
final class Tracker {
    private final String name;
    final Map<String, Method> methods;

    Tracker(String name, Map<String, Method> methods) {
        this.name = name;
        this.methods = methods;
    }

    void record(String key, Integer value) {
        ServiceChannel channel = ServiceChannel.current;
        if (channel != null) {
            channel.sendEvent(name, key, 0L, new Object[]{value});
        }
    }
}
