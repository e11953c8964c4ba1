/*
 * Log tag for tracking, taken from EventTracker's simple class name.
 */
package com.apptimize;

final class LogTags {
    static final String TRACKING = EventTracker.class.getSimpleName();
}
