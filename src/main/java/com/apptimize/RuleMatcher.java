/*
 * Holds only a log tag taken from the class's simple name.
 */
package com.apptimize;

final class RuleMatcher {
    static final String TAG = RuleMatcher.class.getSimpleName();
}
