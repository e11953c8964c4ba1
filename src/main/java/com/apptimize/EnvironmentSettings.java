/*
 * Holds a volatile counting switch, read across threads, that starts enabled.
 */
package com.apptimize;

final class EnvironmentSettings {
    private volatile boolean countingEnabled = true;

    boolean isCountingEnabled() {
        return countingEnabled;
    }
}
