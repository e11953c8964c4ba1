/*
 * Flushes the trace logger's file writer and local writer, skipping either one when it is null.
 */
package com.apptimize;

import java.io.OutputStreamWriter;

// Flushes the trace writers some time after a write.
class FlushTask implements Runnable {
    final TraceLogger owner;

    FlushTask(TraceLogger owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The flag is cleared before flushing, so another flush can be scheduled while this one is
        // running.
        owner.flushScheduled = false;
        for (OutputStreamWriter writer : new OutputStreamWriter[] {owner.fileWriter, owner.localWriter}) {
            if (writer != null) {
                // Flushes while holding each writer's own monitor.
                synchronized (writer) {
                    try {
                        writer.flush();
                    } catch (Exception e) {
                        ApptimizeLogger.errorTagged(TraceLogger.TAG, "", e);
                    }
                }
            }
        }
    }
}
