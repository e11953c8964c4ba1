package com.apptimize;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

// Stands in for the hook engine (the class from the embedded jar and its native library), which cannot run on the
// JVM: install() leaves ReflectionGuard as a successful load and install would (engine class, bridge, started),
// report() hands a hooked call to ReflectionGuard.onInvocation as the engine's callback does, reset() undoes both.
public final class HookEngineStandIn {
    static void install(SessionContext session) throws Exception {
        set("loadedClass", HookEngineStandIn.class);
        set("hookManager", new ProfilerBridge(HookEngineStandIn.class, session));
        set("started", true);
    }

    static Object report(Object receiver, Method m, Object retValue, Object... args) {
        return ReflectionGuard.onInvocation(receiver, m, retValue, args);
    }

    static void reset() throws Exception {
        set("loadedClass", null);
        set("hookManager", null);
        set("started", false);
        ReflectionGuard.exitViewMode();
        ((Map<?, ?>) get("listenersByMethod")).clear();
        ((Map<?, ?>) get("handlersByMethod")).clear();
    }

    private static Field field(String name) throws Exception {
        Field f = ReflectionGuard.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    private static void set(String name, Object value) throws Exception {
        field(name).set(null, value);
    }
}
