package com.apptimize;

class CompletionChainTask extends UiTask {
    final TestManager outer;
    final boolean needAttributesUpdateEntry;
    final ResultsV3 resultsV3;
    final UiTask completionCallback;

    CompletionChainTask(TestManager testManager, boolean z, ResultsV3 resultsV3, UiTask uiTask) {
        this.outer = testManager;
        this.needAttributesUpdateEntry = z;
        this.resultsV3 = resultsV3;
        this.completionCallback = uiTask;
    }

    public void run() {
        TestManager.access$700(this.outer, this.needAttributesUpdateEntry, this.resultsV3);
        this.completionCallback.run();
    }
}
