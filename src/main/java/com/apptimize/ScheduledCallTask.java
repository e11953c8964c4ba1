/*
 * Runs EventQueue.processQueue when executed, so queue processing can be scheduled as a task.
 */
package com.apptimize;

class ScheduledCallTask extends UiTask {
    final EventQueue outer;

    ScheduledCallTask(EventQueue eventQueue) {
        this.outer = eventQueue;
    }

    public void run() {
        this.outer.processQueue();
    }
}
