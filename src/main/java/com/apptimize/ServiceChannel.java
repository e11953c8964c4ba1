package com.apptimize;

// This process's link to the SDK service; the latest one made is the one stores send through.
abstract class ServiceChannel {
    static volatile ServiceChannel current;

    ServiceChannel() {
        current = this;
    }

    public abstract int getPid();

    public abstract void connect();

    public abstract void sendEvent(String store, String method, long checksum, Object[] args);

    public abstract void sendCustomEvent(String store, String method, long checksum, Object[] args);

    public abstract void setListener(ServiceListener listener);

    public abstract void sendSyncRequest();

    public abstract void sendStopRequest();

    public abstract void sendInit();
}
