package com.apptimize;

// Opaque counter of the obfuscator.
final class InitCounter {
    static int count;
}
