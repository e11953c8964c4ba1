package com.apptimize;

public interface Converter<S, T> {
    Class<S> getTargetClass();

    Class<? extends T> getSourceClass();

    S encode(T value);

    T decode(S value);
}
