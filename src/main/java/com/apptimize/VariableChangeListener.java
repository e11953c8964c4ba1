/*
 * Callback that receives a VariableStore.Values holder with the variables.
 */
package com.apptimize;

interface VariableChangeListener {
    void onVariablesChanged(VariableStore.Values values);
}
