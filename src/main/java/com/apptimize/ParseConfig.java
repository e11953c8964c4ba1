/*
 * Base class for a value source, with a shared static enabled flag; describe returns the runtime
 * subclass's fully qualified class name.
 */
package com.apptimize;

public abstract class ParseConfig<T> {
    static boolean enabled;

    public abstract T fetchValue();

    String describe() {
        return getClass().getName();
    }
}
