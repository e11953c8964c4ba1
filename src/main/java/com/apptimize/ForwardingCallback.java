/*
 * Passes experiment activation times and tracked events straight to its ServerSyncManager, without
 * keeping any state or filtering anything.
 */
package com.apptimize;

import java.util.Map;

class ForwardingCallback implements ExperimentObserver {
    final ServerSyncManager owner;

    ForwardingCallback(ServerSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onActivated(long currentTime) {
        owner.sendTime(currentTime);
    }

    @Override
    public void onTracked(String eventName, EventType eventType, Map<String, Object> metaParams) {
        owner.sendEvent(eventName, eventType, metaParams);
    }
}
