package com.apptimize;

import java.util.Map;

class ForwardingCallback implements EventCallback {
    final ServerSyncManager owner;

    private ForwardingCallback(ServerSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onTime(long currentTime) {
        owner.sendTime(currentTime);
    }

    @Override
    public void onEvent(String eventName, EventType eventType, Map<String, Object> metaParams) {
        owner.sendEvent(eventName, eventType, metaParams);
    }
}
