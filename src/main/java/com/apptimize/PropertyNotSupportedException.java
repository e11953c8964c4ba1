/*
 * Subtype of PropertyException, so any catch of PropertyException also receives it; it carries
 * only its cause.
 */
package com.apptimize;

class PropertyNotSupportedException extends PropertyException {
    PropertyNotSupportedException(Throwable cause) {
        super(cause);
    }
}
