package com.apptimize;

// Creates its value once, on first use.
abstract class LazyProvider<T> {
    private T value;

    public abstract T create();

    synchronized T get() {
        if (value == null) {
            value = create();
        }
        return value;
    }
}
