package com.apptimize;

interface ResultsListener {
    void onResultsChanged(ResultsV3 current, ResultsV3 newResults);
}
