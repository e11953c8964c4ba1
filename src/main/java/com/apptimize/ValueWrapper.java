/*
 * Wraps one object and hands equality and hashing to it, so wrappers of equal values are equal and
 * have the same hash.
 */
package com.apptimize;

public class ValueWrapper {
    private Object value;

    private ValueWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ValueWrapper && value.equals(((ValueWrapper) object).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
