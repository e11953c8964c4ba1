/*
 * Interface with a single operation: reset.
 */
package com.apptimize;

interface Lookup {
    void reset();
}
