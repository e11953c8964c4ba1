/*
 * Opens a TCP socket on a single-thread writer executor and starts a reader thread that waits for
 * that connection. The reader turns each received line into a JSONObject for the
 * TransportCallback. Outgoing frames go through the same writer, so they run strictly after the
 * connect task and in the order write was called. writeLock guards the socket field, which the
 * connect task, close and the write tasks share. close shuts the writer down first, so it refuses
 * new writes and keeps the reader from reporting the error it hits when the socket closes.
 */
package com.apptimize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

// One TCP connection to the server: newline-separated JSON frames in both directions.
class SocketConnection {
    final Object writeLock = new Object();
    Socket socket;
    final TransportCallback errorHandler;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();

    SocketConnection(TransportCallback errorHandler) {
        this.errorHandler = errorHandler;
    }

    // Connects on the writer thread, so frames written meanwhile wait for the socket instead of being dropped.
    void open(final String host, final int port) {
        final Future<Socket> opened = writer.submit(() -> {
            Socket s = new Socket(host, port);
            synchronized (writeLock) {
                socket = s;
            }
            return s;
        });
        new Thread(() -> read(opened)).start();
    }

    private void read(Future<Socket> opened) {
        try {
            // Blocks until the connect task finishes; a failed connect arrives here as an
            // ExecutionException.
            Socket s = opened.get();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    errorHandler.onMessage(new JSONObject(line));
                } catch (JSONException e) {
                    // A malformed line is reported, and the loop goes on to read the next one.
                    errorHandler.onError(e);
                }
            }
        } catch (IOException | RuntimeException | ExecutionException | InterruptedException e) {
            if (!writer.isShutdown()) {
                errorHandler.onError(e);
            }
        }
    }

    void write(byte[] frame) {
        if (!writer.isShutdown()) {
            writer.execute(new StreamWriteTask(this, frame));
        }
    }

    void close() {
        writer.shutdown();
        synchronized (writeLock) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
