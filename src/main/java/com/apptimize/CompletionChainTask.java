/*
 * Runs TestManager.processConfig with the stored flag and ExperimentState, then the completion
 * callback. The callback starts only after processing returns, and an exception from processConfig
 * skips it.
 */
package com.apptimize;

class CompletionChainTask extends UiTask {
    final TestManager outer;
    final boolean needAttributesUpdateEntry;
    final ExperimentState resultsV3;
    final UiTask completionCallback;

    CompletionChainTask(TestManager testManager, boolean needAttributesUpdate, ExperimentState resultsV3, UiTask uiTask) {
        this.outer = testManager;
        this.needAttributesUpdateEntry = needAttributesUpdate;
        this.resultsV3 = resultsV3;
        this.completionCallback = uiTask;
    }

    public void run() {
        this.outer.processConfig(this.needAttributesUpdateEntry, this.resultsV3);
        this.completionCallback.run();
    }
}
