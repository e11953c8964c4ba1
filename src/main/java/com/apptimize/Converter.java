/*
 * Two-way conversion between a source type S and a target type T.
 */
package com.apptimize;

public interface Converter<S, T> {
    Class<S> getSourceClass();

    Class<? extends T> getTargetClass();

    S reverse(T value);

    T forward(S value);
}
