package com.apptimize;

// Opaque counter of the obfuscator.
final class FlowCounter {
    static int count;
}
