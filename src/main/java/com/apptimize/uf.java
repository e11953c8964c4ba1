package com.apptimize;

import java.lang.reflect.Method;

// Debug trace of setter hooks.
class uf {
    static void a(PropertyKey key, Method method) {
        ApptimizeLogger.debugLocalOnly(uf.class.getSimpleName(), key.getName() + method);
    }
}
