package com.apptimize;

// Stand-in: the step after a successful native install is not known from the tree; it has no effect here.
final class InitFinalizer {
    static void finish() {
    }
}
