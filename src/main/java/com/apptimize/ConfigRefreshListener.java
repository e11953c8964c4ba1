package com.apptimize;

// Told by the ConfigManager when new metadata has been processed.
class ConfigRefreshListener {
    final TestManager outer;

    ConfigRefreshListener(TestManager outer) {
        this.outer = outer;
    }

    void onRefreshed(boolean attributesChanged, ExperimentState version) {
        outer.applyConfig(attributesChanged, version);
    }
}
