package com.apptimize;

// One read (and optional write) of a LocalStorage entry.
abstract class StorageCallback<T> {
    public abstract boolean isFinal();

    public abstract String getKey();

    public abstract T getPayload();

    public abstract void onResult(T value);
}
