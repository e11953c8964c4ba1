/*
 * When run, builds a MetricSubmitTask from this task and runs it at once through
 * TaskDispatcher.runNow.
 */
package com.apptimize;

final class MetricTask extends UiTask {
    final String metricName;

    MetricTask(String metricName) {
        this.metricName = metricName;
    }

    @Override
    public void run() {
        TaskDispatcher.runNow(new MetricSubmitTask(this));
    }
}
