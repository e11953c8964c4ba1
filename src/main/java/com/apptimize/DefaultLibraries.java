package com.apptimize;

// Base64 native hook libraries embedded in the SDK; blank in this tree.
class DefaultLibraries {
    static String armLibrary() {
        return "";
    }

    static String arm64Library() {
        return "";
    }

    static String x86Library() {
        return "";
    }

    static String x86_64Library() {
        return "";
    }
}
