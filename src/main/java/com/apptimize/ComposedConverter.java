/*
 * Chains two converters into one R-to-T converter. Forward runs first and then second. Reverse
 * undoes them in the opposite order, so a round trip through both stays symmetric.
 */
package com.apptimize;

public class ComposedConverter<R, S, T> implements Converter<R, T> {
    private Converter<S, T> second;
    private Converter<R, S> first;

    private ComposedConverter(Converter<S, T> second, Converter<R, S> first) {
        this.second = second;
        this.first = first;
    }

    /**
     * Arguments come in the reverse of the order they are applied: the outer converter second
     * comes before the inner converter first.
     */
    public static <R, S, T> ComposedConverter<R, S, T> of(Converter<S, T> second, Converter<R, S> first) {
        return new ComposedConverter<>(second, first);
    }

    @Override
    public T forward(R r) {
        return second.forward(first.forward(r));
    }

    @Override
    public R reverse(T t) {
        return first.reverse(second.reverse(t));
    }

    @Override
    public Class<R> getSourceClass() {
        return first.getSourceClass();
    }

    @Override
    public Class<? extends T> getTargetClass() {
        return second.getTargetClass();
    }
}
