package com.apptimize;

// Opaque flags of the obfuscator, left at their defaults.
final class RuntimeFlags {
    static int activeCount;
    static int breakLoops;
    static boolean singlePass;
    static int mode;
}
