package com.apptimize;

// Hook backend for Android before Lollipop (Dalvik).
class DalvikBridge extends TraceController {
    DalvikBridge(Class<?> nativeClass, SessionContext host) {
        super(nativeClass, host);
    }
}
