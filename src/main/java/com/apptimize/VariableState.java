/*
 * One check: whether the variable state is available.
 */
package com.apptimize;

interface VariableState {
    boolean isAvailable();
}
