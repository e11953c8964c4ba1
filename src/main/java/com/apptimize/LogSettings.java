/*
 * Process-wide verbose-logging flag; it is false until something sets it.
 */
package com.apptimize;

final class LogSettings {
    static boolean verboseLogging;
}
