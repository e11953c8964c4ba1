/*
 * Every operation goes through call, which looks up a public static method on nativeClass by name
 * and parameter types each time and invokes it with no receiver.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

// Native hook backend: drives the static native methods of the hook class loaded from the embedded jar.
abstract class TraceController {
    final Class<?> nativeClass;
    final SessionContext host;

    TraceController(Class<?> nativeClass, SessionContext host) {
        this.nativeClass = nativeClass;
        this.host = host;
    }

    // A failed native call is reported and gives null.
    Object call(String name, Class<?>[] types, Object... args) {
        try {
            // Any failure, whether a missing method, an access error or an exception thrown inside
            // the target, is reported with the formatted exception and gives null.
            return nativeClass.getMethod(name, types).invoke(null, args);
        } catch (Exception e) {
            host.getErrorReporter().reportError(ReflectionGuard.getTag(), name, ExceptionFormatter.format(e));
            return null;
        }
    }

    boolean isReady() {
        // Boolean.TRUE.equals makes both a failed call, which gives null, and a non-Boolean result
        // count as false.
        return Boolean.TRUE.equals(call("", new Class<?>[0]));
    }

    boolean prepare(Context context, boolean debugMode) {
        // Only debugMode is passed on; the context argument is not used.
        return Boolean.TRUE.equals(call("", new Class<?>[] {boolean.class}, debugMode));
    }

    boolean install() {
        return Boolean.TRUE.equals(call("", new Class<?>[0]));
    }

    void release() {
        call("", new Class<?>[0]);
    }

    void hook(Method m, int argCount, boolean forceWrapper) {
        call("", new Class<?>[] {Method.class, int.class, boolean.class}, m, argCount, forceWrapper);
    }

    void unhook(Method m) {
        call("", new Class<?>[] {Method.class}, m);
    }
}
