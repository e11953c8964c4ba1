package com.apptimize;

// Tracks the metric of a MetricTask as a simple event on the running SDK.
final class MetricSubmitTask extends UiTask {
    final MetricTask outer;

    MetricSubmitTask(MetricTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (Apptimize.listenerHub != null) {
            Apptimize.listenerHub.getDataStore().trackSimpleEvent(outer.metricName);
        }
    }
}
