/*
 * Per-thread trace stack. frames is sized once from TraceLogger.maxDepth, so changing that limit
 * later does not resize existing states.
 */
package com.apptimize;

// Per-thread stack of open trace frames.
class ThreadTraceState {
    final long threadId;
    final String threadName;
    final TraceFrame[] frames = new TraceFrame[TraceLogger.maxDepth];
    int depth;
    int suppressed;

    ThreadTraceState(long threadId, String threadName) {
        this.threadId = threadId;
        this.threadName = threadName;
    }
}
