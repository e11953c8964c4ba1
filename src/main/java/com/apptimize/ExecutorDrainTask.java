/*
 * Task that, when run, asks the given TaskDispatcher to drain its queue.
 */
package com.apptimize;

class ExecutorDrainTask extends UiTask {
    final TaskDispatcher dispatcher;

    ExecutorDrainTask(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.drainQueue();
    }
}
