/*
 * Receives parsed server lines and read errors. Commands go to ServerSyncManager.handleCommand,
 * and each error is logged as a warning before being handed to the transport.
 */
package com.apptimize;

import org.json.JSONObject;

// Receives what the transport reads from the server connection.
class TransportCallback {
    final ServerSyncManager owner;

    TransportCallback(ServerSyncManager owner) {
        this.owner = owner;
    }

    void onMessage(JSONObject message) {
        owner.handleCommand(message, owner.context);
    }

    void onError(Exception e) {
        ApptimizeLogger.warning(ServerSyncManager.logTag, e.toString(), e);
        owner.transport.onError(e);
    }
}
