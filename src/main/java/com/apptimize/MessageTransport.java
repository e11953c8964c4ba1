/*
 * Keeps at most one socket connection, to the host and port parsed from baseURL, and writes JSON
 * messages over it as newline-terminated UTF-8 lines. The connection-related methods and getStatus
 * lock the instance, so they all see the same connection field. reconnect takes the lock
 * separately for its two steps.
 */
package com.apptimize;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// Live-session channel to the configured server address (host and port of baseURL).
class MessageTransport {
    private final String baseURL;
    private final TransportCallback callback;
    private SocketConnection connection;
    /**
     * Holds the message of the most recent error, and "" until one occurs.
     */
    private String status = "";

    MessageTransport(String baseURL, RequestFactory requestFactory, TransportCallback callback, SessionContext context) {
        this.baseURL = baseURL;
        this.callback = callback;
    }

    synchronized void connect() {
        // Calling connect while a connection exists does nothing, so repeated calls never open a
        // second socket.
        if (connection != null) {
            return;
        }
        final SocketConnection newConnection = new SocketConnection(callback);
        connection = newConnection;
        final URI uri = URI.create(baseURL);
        // URI.getPort returns -1 when baseURL has no explicit port, and that -1 is passed on
        // unchanged.
        newConnection.open(uri.getHost(), uri.getPort());
    }

    synchronized void disconnect() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * This method is not synchronized, so another thread can run between the disconnect and the
     * connect.
     */
    void reconnect() {
        disconnect();
        connect();
    }

    synchronized void send(JSONObject message) {
        if (connection != null) {
            // When there is no connection the message is dropped without any error.
            connection.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized void onError(Exception e) {
        // String.valueOf turns a null exception message into "null". The connection is then
        // closed, so isBusy becomes false.
        status = String.valueOf(e.getMessage());
        disconnect();
    }

    synchronized String getStatus() {
        return status;
    }

    synchronized boolean isBusy() {
        return connection != null;
    }
}
