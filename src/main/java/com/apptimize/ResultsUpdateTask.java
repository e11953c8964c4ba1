package com.apptimize;

// Tells the results listeners of a ConfigManager, on the UI thread, that new results arrived.
class ResultsUpdateTask extends ApptimizeRunnable {
    final ConfigManager outer;
    final ExperimentState newResultsV3;

    ResultsUpdateTask(ConfigManager outer, ExperimentState newResultsV3) {
        this.outer = outer;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        UiThreadRunner.post(new ResultsNotifyTask(this));
    }
}
