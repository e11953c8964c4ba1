/*
 * Writes a local-only debug line made of the key's name followed directly by the method's
 * toString.
 */
package com.apptimize;

import java.lang.reflect.Method;

// Debug trace of setter hooks.
class SetterHookLogger {
    static void log(PropertyKey key, Method method) {
        ApptimizeLogger.debugLocalOnly(SetterHookLogger.class.getSimpleName(), key.getName() + method);
    }
}
