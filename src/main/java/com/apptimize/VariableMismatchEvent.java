/*
 * Captures the client's pid, the store and method keys, the call's arguments and the two
 * checksums; toString joins them into one line.
 */
package com.apptimize;

import java.util.Arrays;

// Report payload: a store change replayed from another process left a different checksum.
final class VariableMismatchEvent {
    final int pid;
    final String store;
    final String method;
    final Object[] args;
    final long expected;
    final long actual;

    VariableMismatchEvent(ServiceClient client, String store, String method, Object[] args, long expected, long actual) {
        this.pid = client.getPid();
        this.store = store;
        this.method = method;
        this.args = args;
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public String toString() {
        // For example, pid 12, store S, method m, args {1, 2}, expected 5 and actual 7 give "12
        // S.m[1, 2] 5 7".
        return pid + " " + store + "." + method + Arrays.toString(args) + " " + expected + " " + actual;
    }
}
