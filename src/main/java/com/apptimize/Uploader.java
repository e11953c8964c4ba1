package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// A store replicated across processes: local changes go out through the service channel,
// changes from other processes are replayed on the store by method key.
final class Uploader {
    private static final Map<String, Uploader> stores = new HashMap<>();

    private final Stopwatch store;
    private final Map<String, Method> methods;
    private final String name;

    Uploader(Stopwatch store, Map<String, Method> methods) {
        this.store = store;
        this.methods = methods;
        this.name = store.getClass().getName();
        synchronized (stores) {
            stores.put(name, this);
        }
    }

    static Uploader forName(String name) {
        synchronized (stores) {
            return stores.get(name);
        }
    }

    // a local change: kept through the store's persistence, then replayed in the other processes
    void send(String methodKey, long checksum, Object[] args) {
        store.stop();
        ServiceChannel channel = ServiceChannel.current;
        if (channel != null) {
            channel.sendEvent(name, methodKey, checksum, args);
        }
    }

    void sync(long checksum) {
        ServiceChannel channel = ServiceChannel.current;
        if (channel != null) {
            channel.sendCustomEvent(name, "", checksum, new Object[0]);
        }
    }

    Stopwatch getStopwatch() {
        return store;
    }

    long apply(String methodKey, Object[] args) {
        synchronized (store) {
            try {
                methods.get(methodKey).invoke(store, args);
            } catch (Exception e) {
                ApptimizeLogger.errorTagged(name, "", e);
            }
            return store.getElapsedTime();
        }
    }
}
