/*
 * The kinds of trace event a TraceFrame can record.
 */
package com.apptimize;

enum TraceEventType {
    CALL, START, END, ERROR, EXIT
}
