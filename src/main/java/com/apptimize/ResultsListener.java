/*
 * Called with the current and new experiment state when results change.
 */
package com.apptimize;

interface ResultsListener {
    void onResultsChanged(ExperimentState current, ExperimentState newResults);
}
