/*
 * Null-safe equality: two nulls are equal, and null never equals a non-null value.
 */
package com.apptimize;

class EqualityHelper {
    static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
