/*
 * Writes one byte frame to the owner's socket and flushes it. I/O and runtime errors go to the
 * owner's error handler.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class StreamWriteTask extends ApptimizeRunnable {

    final SocketConnection owner;
    final byte[] frame;

    StreamWriteTask(SocketConnection owner, byte[] frame) {
        this.owner = owner;
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            // Holding writeLock across write and flush keeps frames from different tasks from
            // interleaving on the stream.
            synchronized (owner.writeLock) {
                // A null socket means the frame is dropped with no error reported.
                if (owner.socket == null) {
                    return;
                }
                OutputStream out = owner.socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // IOException and RuntimeException go to the same handler, so neither escapes run.
            owner.errorHandler.onError(e);
        } catch (RuntimeException e) {
            owner.errorHandler.onError(e);
        }
    }

}
