package com.apptimize;

import java.lang.reflect.Method;

// Self-test listener on a framework method: the first call proves the hook works; a call after
// the listener was removed proves unhooking failed.
class CalendarGetHook extends ControlFlags {
    @Override
    void onCall(Method m, Object receiver, Object[] args, Object retValue) {
        ReflectionGuard.hooksReady = !ReflectionGuard.dexHooked;
        ReflectionGuard.dexHooked = true;
    }
}
