package com.apptimize;

import java.lang.reflect.Method;

// Listener of a hooked method (see ReflectionGuard); also holds two opaque flags of the obfuscator.
abstract class ControlFlags {
    static boolean fallThrough;
    static int level;

    abstract void onCall(Method m, Object receiver, Object[] args, Object retValue);
}
