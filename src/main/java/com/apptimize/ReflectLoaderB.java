package com.apptimize;

// Hook backend for Android before Lollipop (Dalvik).
class ReflectLoaderB extends TraceController {
    ReflectLoaderB(Class<?> nativeClass, SessionContext host) {
        super(nativeClass, host);
    }
}
