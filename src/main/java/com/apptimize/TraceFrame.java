/*
 * One trace record: its event type, its label and its start time in nanoseconds.
 */
package com.apptimize;

class TraceFrame {
    TraceEventType type;
    String label;
    long startNanos;
}
