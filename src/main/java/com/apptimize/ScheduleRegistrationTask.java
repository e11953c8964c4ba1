/*
 * Hands a ListenerNotifyTask that wraps this task to the thread pool under the test manager's log
 * tag.
 */
package com.apptimize;

class ScheduleRegistrationTask extends ApptimizeRunnable {

    final TestManager manager;

    ScheduleRegistrationTask(TestManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        ThreadPool.run(TestManager.logTag, new ListenerNotifyTask(this));
    }

}
