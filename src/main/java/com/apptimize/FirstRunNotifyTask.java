/*
 * Tells a test-run listener that a test ran and whether this was its first run.
 */
package com.apptimize;

class FirstRunNotifyTask extends ApptimizeRunnable {

    final TestManager manager;
    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    FirstRunNotifyTask(TestManager manager, Apptimize.OnTestRunListener listener, ApptimizeTestInfo testInfo, boolean firstRun) {
        this.manager = manager;
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        // Maps the boolean to the enum: true becomes IsFirstTestRun.YES and false becomes NO.
        listener.onTestRun(testInfo, (firstRun) ? Apptimize.IsFirstTestRun.YES : Apptimize.IsFirstTestRun.NO);
    }
}
