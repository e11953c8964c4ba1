/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.apptimize;

class CaptureException extends Exception {
    CaptureException(String message) {
        super(message);
    }
}
