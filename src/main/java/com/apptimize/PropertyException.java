/*
 * Checked exception that PropertyKey throws when a view property read or write fails, wrapping the
 * cause.
 */
package com.apptimize;

class PropertyException extends Exception {
    PropertyException(Throwable cause) {
        super(cause);
    }
}
