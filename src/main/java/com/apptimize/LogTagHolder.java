/*
 * Log tag equal to this class's simple name, fixed at class initialization.
 */
package com.apptimize;

final class LogTagHolder {
    static final String TAG = LogTagHolder.class.getSimpleName();
}
