package com.apptimize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Process-local store of SDK entries; a callback reads its key and may write a payload back.
final class LocalStorage {
    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

    LocalStorage(ProcessInfo reporter) {
    }

    @SuppressWarnings("unchecked")
    <T> void access(StorageCallback<T> callback) {
        T payload = callback.getPayload();
        if (payload != null) {
            entries.put(callback.getKey(), payload);
        }
        callback.onResult((T) entries.get(callback.getKey()));
    }
}
