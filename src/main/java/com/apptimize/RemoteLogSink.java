/*
 * Bounded in-memory buffer of SDK log records as JSON objects. log() may be called from any
 * thread. flush() moves every buffered record into the event tracker of the current listener hub,
 * and does nothing while no tracker exists.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// Keeps the latest SDK log records; flush() hands them to the live server session.
final class RemoteLogSink {
    private static final int MAX_RECORDS = 100;
    static final ArrayDeque<JSONObject> records = new ArrayDeque<>();

    static void log(String level, String tag, String message, Throwable t) {
        try {
            JSONObject record = new JSONObject().put("level", level).put("tag", tag).put("message", message)
                    .put("time", System.currentTimeMillis());
            if (t != null) {
                record.put("stack", ApptimizeLogger.stackTraceOf(t));
            }
            synchronized (records) {
                // When the buffer is full, the oldest record is dropped, so it never holds more
                // than 100.
                if (records.size() == MAX_RECORDS) {
                    records.removeFirst();
                }
                records.addLast(record);
            }
        } catch (JSONException ignored) {
            // a record that cannot be built is dropped
        }
    }

    static void flush() {
        ExperimentManager hub = Apptimize.listenerHub;
        ServerSyncManager target = hub == null ? null : hub.getEventTracker();
        // With no hub or tracker, records stay buffered for a later flush.
        if (target == null) {
            return;
        }
        List<JSONObject> pending;
        synchronized (records) {
            // Copying and clearing under the lock, then enqueuing outside it, keeps log() callers
            // from waiting on enqueue and hands each record over only once.
            pending = new ArrayList<>(records);
            records.clear();
        }
        for (JSONObject record : pending) {
            target.enqueue(record);
        }
    }
}
