package com.apptimize;

// Build-time switches of the release build: all off.
final class BuildFlags {
    static boolean debug;
    static boolean DEBUG_LOG;
    static boolean enabled;
    static boolean nativeHooksDisabled;
    static boolean debugEnabled;
    static boolean useDeviceStorage;
}
