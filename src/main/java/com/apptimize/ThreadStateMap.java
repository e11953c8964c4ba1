package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

// Trace state per thread id; keeps at most TraceLogger.maxPending threads.
class ThreadStateMap extends LinkedHashMap<Long, ThreadTraceState> {
    ThreadStateMap(TraceLogger owner) {
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, ThreadTraceState> eldest) {
        return size() > TraceLogger.maxPending;
    }
}
