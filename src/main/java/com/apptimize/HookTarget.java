package com.apptimize;

// Target of the self-test hook in ReflectionGuard.verifyHooks.
class HookTarget {
    private static String echo(String value) {
        return value;
    }

    static String callEcho(String value) {
        return echo(value);
    }
}
