package com.apptimize;

import java.lang.reflect.Method;

// Self-test listener: records that a hooked Java method reached its listener.
class LoggingHook extends ControlFlags {
    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        ReflectionGuard.hooksEnabled = true;
    }
}
